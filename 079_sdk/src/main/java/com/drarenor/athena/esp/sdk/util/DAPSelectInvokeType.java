package com.drarenor.athena.esp.sdk.util;

import com.drarenor.athena.esp.sdk.constants.DAPConstant;
import com.drarenor.athena.esp.sdk.model.MessageModel;
import com.drarenor.athena.esp.sdk.model.RequestModel;

/**
 * A request goes straight to a DAP app when a local route process knows a host for its product.
 */
public class DAPSelectInvokeType {

    public static boolean canDapInvoke(MessageModel messageModel) {
        RequestModel requestModel = messageModel.getRequestModel();
        // Only a routerKey set in headerMap is looked up here. The tenant default added by
        // getHttpHeaders does not apply. A blank host means not through DAP.
        return DAPConstant.LOCALROUTEPROCESS != null && requestModel.getServiceProd() != null
                && !StringUtil.isEmptyOrSpace(DAPConstant.LOCALROUTEPROCESS.getHost(requestModel.getServiceProd(), requestModel.getHeader("routerKey")));
    }
}
