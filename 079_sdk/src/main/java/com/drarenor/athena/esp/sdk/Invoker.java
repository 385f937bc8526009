/*
 * The static entry points build a RequestModel or take one, set its invocation type, and all
 * funnel into invoke. invoke wraps the request in a MessageModel, transforms it, lets the chosen
 * AbstractInvoker post it, then transforms the answer. The invoker is picked per call from the
 * message contents and the configured URLs. Failures pass through EspSdkHook before they are
 * rethrown. Configuration is loaded from properties whenever the ESP base URL is still null.
 */
package com.drarenor.athena.esp.sdk;

import com.drarenor.athena.esp.sdk.constants.URLConstant;
import com.drarenor.athena.esp.sdk.enums.InvokeTypeEnum;
import com.drarenor.athena.esp.sdk.exception.InvocationException;
import com.drarenor.athena.esp.sdk.init.EspSdkInitialize;
import com.drarenor.athena.esp.sdk.model.MessageModel;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;
import com.drarenor.athena.esp.sdk.util.DAPSelectInvokeType;
import com.drarenor.athena.esp.sdk.util.EocOmTransformUtil;
import com.drarenor.athena.esp.sdk.util.JsonUtil;
import com.galritor.agile.biz.drarenor.esp.EspSdkHook;
import com.galritor.agile.framework.meta.JaReturn2;

import java.io.IOException;
import java.util.Map;

/**
 * ESP SDK entry: converts the request's eoc/om ids, sends it to DAP-local, an app, ESPDP or ESP, and converts the
 * answer back.
 */
public class Invoker {

    /**
     * InvocationException carries this request header's value as chain info when the transport
     * fails.
     */
    private static final String KEY_HEADER_CHAIN_INFO = "digi-dap-service-chain-info";

    /**
     * Marks the request synchronous, overwriting any type the caller set, and returns the whole
     * response model.
     */
    public static ResponseModel invokeRestSync(RequestModel requestModel) throws Exception {
        requestModel.setInvokeType(InvokeTypeEnum.SYNC);
        return invoke(requestModel);
    }

    public static ResponseModel invokeRestFasync(RequestModel requestModel) throws Exception {
        requestModel.setInvokeType(InvokeTypeEnum.FASYNC);
        return invoke(requestModel);
    }

    /**
     * The callback id travels as the digi-callback-id header and is added to the caller's own
     * RequestModel, so reusing that model keeps the header.
     */
    public static ResponseModel invokeRestFasync(RequestModel requestModel, String callbackId) throws Exception {
        requestModel.addHeader("digi-callback-id", callbackId);
        return invokeRestFasync(requestModel);
    }

    /**
     * This flat form returns only the response body; the response headers and ESP codes are not
     * passed back.
     */
    public static String invokeRestSync(String hostProd, String hostVer, String hostId, String hostAcct, String tenantId,
                                        String serviceProd, String serviceProdUid, String serviceName,
                                        Map<String, String> datakey, Map<String, String> headers, String bodyJsonString) throws Exception {
        return invokeRestSync(createRequestModel(hostProd, hostVer, hostId, hostAcct, tenantId, serviceProd, serviceProdUid, serviceName,
                datakey, headers, bodyJsonString)).getBodyJsonString();
    }

    /**
     * Unlike the flat synchronous form, this returns the whole ResponseModel.
     */
    public static ResponseModel invokeRestFasync(String hostProd, String hostVer, String hostId, String hostAcct, String tenantId,
                                                 String serviceProd, String serviceProdUid, String serviceName,
                                                 Map<String, String> datakey, Map<String, String> headers, String bodyJsonString) throws Exception {
        return invokeRestFasync(createRequestModel(hostProd, hostVer, hostId, hostAcct, tenantId, serviceProd, serviceProdUid, serviceName,
                datakey, headers, bodyJsonString));
    }

    /**
     * Null headers become an empty map through setHeaderMap, while the datakey map is stored as
     * given.
     */
    private static RequestModel createRequestModel(String hostProd, String hostVer, String hostId, String hostAcct, String tenantId,
                                                   String serviceProd, String serviceProdUid, String serviceName,
                                                   Map<String, String> datakey, Map<String, String> headers, String bodyJsonString) {
        RequestModel requestModel = new RequestModel();
        requestModel.setHostProd(hostProd);
        requestModel.setHostVer(hostVer);
        requestModel.setHostId(hostId);
        requestModel.setHostAcct(hostAcct);
        requestModel.setTenantId(tenantId);
        requestModel.setServiceProd(serviceProd);
        requestModel.setServiceProdUid(serviceProdUid);
        requestModel.setServiceName(serviceName);
        requestModel.setDatakeyMap(datakey);
        requestModel.setHeaderMap(headers);
        requestModel.setBodyJsonString(bodyJsonString);
        return requestModel;
    }

    /**
     * A transport failure is raised as InvocationException 311 with the request's service chain info.
     */
    private static ResponseModel invoke(RequestModel requestModel) throws Exception {
        // A null ESP base URL triggers loading from application properties, and that load also
        // resets the MDC, TM, EOC and ESPDP URLs.
        if (URLConstant.ESP_REST_BASE_URL == null) {
            EspSdkInitialize.initConfig();
        }
        // Stores the caller's digi-reqid, null when absent, under sourceReqid in the request's
        // debug info.
        requestModel.getDebugInfo().put("sourceReqid", requestModel.getHeader("digi-reqid"));
        MessageModel messageModel = new MessageModel(requestModel);
        try {
            // Transformation, dispatch and back-transformation run in this order inside one try,
            // so a failure in any step reaches the hooks below.
            EocOmTransformUtil.transformRequest(messageModel);
            getInvoker(messageModel).execute(messageModel);
            EocOmTransformUtil.transformResponse(messageModel);
        } catch (IOException e) {
            EspSdkHook.ThrowableHook.apply(new JaReturn2<>(e, messageModel));
            throw new InvocationException("311", e.getMessage(), requestModel.getHeader(KEY_HEADER_CHAIN_INFO));
        } catch (Exception e) {
            EspSdkHook.ThrowableHook.apply(new JaReturn2<>(e, messageModel));
            throw e;
        }
        // Reached only on success; the response hook receives the message and the body of the
        // response model the invoker stored.
        EspSdkHook.ResponseHook.apply(new JaReturn2<>(messageModel, messageModel.getResponseModel().getBodyJsonString()));
        return messageModel.getResponseModel();
    }

    /**
     * Takes the first match in a fixed order. For example, a message whose eoc mapping has a url
     * and whose request also has dispatch entries goes to the app invoker, unless DAP can take it
     * first.
     */
    private static AbstractInvoker getInvoker(MessageModel messageModel) {
        RequestModel requestModel = messageModel.getRequestModel();
        if (DAPSelectInvokeType.canDapInvoke(messageModel)) {
            return InvokerFactory.getDapInvoker();
        }
        // A mapping without a url member, or with a blank one, falls through to the next check.
        if (messageModel.getEocMappingJsonObject() != null && !JsonUtil.isNullOrEmptyOrSpace(messageModel.getEocMappingJsonObject().get("url"))) {
            return InvokerFactory.getAppInvoker();
        }
        // ESPDP needs both a configured base URL and at least one dispatch entry; otherwise the
        // plain ESP invoker is the default.
        if (URLConstant.ESPDP_BASE_URL != null && requestModel.getEocDispatchInfoModelList() != null
                && !requestModel.getEocDispatchInfoModelList().isEmpty()) {
            return InvokerFactory.getEspdpInvoker();
        }
        return InvokerFactory.getEspInvoker();
    }
}
