/*
 * Fetches base data by calling a remote service synchronously through InvokerProxy. The service
 * name comes from the action id, the query row goes into std_data.parameter, and the user token
 * and locale go as headers. The JSON reply is parsed into EspBody and wrapped in an EspResponse
 * whose code is the execution code found in the reply.
 */
package com.drarenor.athena.atdm.importstatistics.service.impl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atdm.importstatistics.esp.api.EspBody;
import com.drarenor.athena.atdm.importstatistics.esp.api.EspResponse;
import com.drarenor.athena.atdm.importstatistics.service.EspService;
import com.drarenor.athena.atdm.importstatistics.worker.ExportFileMsg;
import com.drarenor.athena.smartdata.sdk.InvokerProxy;

import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.Map;

/**
 * 基础资料下载: 以动作的服务名调用ESP取数
 */
@Service
public class EspServiceImpl implements EspService {

    /**
     * tenantSid 传入的是产品名称
     */
    @Override
    public EspResponse getBaseData(Map<String, Object> qRow, ExportFileMsg eMsg, String tenantSid, String userSid) {
        // A leading esp_ prefix is stripped, so "esp_abc" becomes "abc"; other ids pass unchanged.
        String serviceName = eMsg.getActionId().startsWith("esp_") ? eMsg.getActionId().substring(4) : eMsg.getActionId();
        Map<String, Object> body = new HashMap<>();
        Map<String, Object> stdData = new HashMap<>();
        // A null row still sends an empty parameter object.
        stdData.put("parameter", qRow == null ? new HashMap<>() : qRow);
        body.put("std_data", stdData);
        Map<String, String> headers = new HashMap<>();
        headers.put("token", eMsg.getUserToken());
        headers.put("locale", eMsg.getLocale());
        EspResponse response = new EspResponse();
        try {
            String result = InvokerProxy.invokeRestSync("Athena", "1.0", "AgileInteraction", null, eMsg.getTenantId(), tenantSid, userSid,
                    serviceName, null, headers, JsonUtils.objectToString(body), null);
            EspBody espBody = JsonUtils.jsonToObject(result, EspBody.class);
            response.setData(espBody);
            // A reply without an execution block counts as success with code "0".
            response.setCode(espBody.getStd_data() != null && espBody.getStd_data().getExecution() != null
                    ? espBody.getStd_data().getExecution().getCode() : "0");
        } catch (Exception e) {
            // Any exception, parsing included, becomes code "500" with its message, so callers
            // check isOK instead of catching.
            response.setCode("500");
            response.setMessage(e.getMessage());
        }
        return response;
    }
}
