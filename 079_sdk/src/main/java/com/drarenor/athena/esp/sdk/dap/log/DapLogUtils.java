/*
 * Builds DapLogDto records from a MessageModel. Both kinds carry the request's digi-reqid, tenant,
 * service product and name, plus the given url and source.
 */
package com.drarenor.athena.esp.sdk.dap.log;

import com.drarenor.athena.esp.sdk.dap.log.dto.DapLogDto;
import com.drarenor.athena.esp.sdk.model.MessageModel;
import com.drarenor.athena.esp.sdk.model.RequestModel;

import java.util.Map;

public class DapLogUtils {

    /**
     * A request record replaces the default time with the caller's requestTime and takes the given
     * headers and the request body.
     */
    public static DapLogDto getRequestDapLog(Long requestTime, MessageModel messageModel, Map<String, Object> headers, String url, String source) {
        DapLogDto dapLogDto = getDapLog(messageModel, LogItemType.REQUEST, url, source);
        dapLogDto.setTime(requestTime);
        dapLogDto.setHeaders(headers);
        dapLogDto.setBody(messageModel.getRequestModel().getBodyJsonString());
        return dapLogDto;
    }

    /**
     * A response record carries the response headers and body, or none when no response came back.
     */
    public static DapLogDto getDapLog(MessageModel messageModel, LogItemType type, String url, String source) {
        RequestModel requestModel = messageModel.getRequestModel();
        DapLogDto dapLogDto = new DapLogDto();
        dapLogDto.setType(type);
        // The default time is the current epoch milliseconds; getRequestDapLog overrides it.
        dapLogDto.setTime(System.currentTimeMillis());
        dapLogDto.setReqId(requestModel.getHeader("digi-reqid"));
        dapLogDto.setTenantId(requestModel.getTenantId());
        dapLogDto.setServiceProd(requestModel.getServiceProd());
        dapLogDto.setServiceName(requestModel.getServiceName());
        dapLogDto.setUrl(url);
        dapLogDto.setSource(source);
        // A REQUEST record gets no headers or body here; getRequestDapLog fills them in.
        if (type == LogItemType.RESPONSE && messageModel.getResponseModel() != null) {
            dapLogDto.setHeaders(messageModel.getResponseModel().getHeaders());
            dapLogDto.setBody(messageModel.getResponseModel().getBodyJsonString());
        }
        return dapLogDto;
    }
}
