/*
 * Runs one HTTP POST for a MessageModel. Subclasses supply the target URL, the headers to send and
 * to read back, and the logging hooks, and execute calls them in a fixed order. The request is
 * logged before sending. After that, either the response is stored on the message and logged, or
 * the failure is logged and rethrown.
 */
package com.drarenor.athena.esp.sdk;

import com.drarenor.athena.esp.sdk.model.MessageModel;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;
import com.drarenor.athena.esp.sdk.util.HttpInvokeUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Posts the request body with the invoker's headers to the invoker's target and keeps the answer on the message.
 */
abstract class AbstractInvoker {

    protected abstract String getTargetUrl(MessageModel messageModel);

    protected abstract Map<String, Object> getRequestHeaders(RequestModel requestModel) throws Exception;

    protected abstract Map<String, Object> getResponseHeaders(HttpResponse httpResponse, RequestModel requestModel);

    protected abstract void saveRequestLog(String tenantId, Map<String, Object> requestHeaders, Map<String, Object> headers,
                                           String messageBody) throws ClientProtocolException, IOException;

    protected abstract void saveResponseLog(String tenantId, Map<String, Object> requestHeaders, Integer httpStatus, Map<String, Object> headers,
                                            String messageBody) throws ClientProtocolException, IOException;

    protected abstract void saveResponseErrorLog(String tenantId, Map<String, Object> requestHeaders, Exception ex)
            throws ClientProtocolException, IOException;

    /**
     * The request headers come from one getRequestHeaders call, and that same map is used for
     * sending and for every log call.
     */
    protected void execute(MessageModel messageModel) throws Exception {
        RequestModel requestModel = messageModel.getRequestModel();
        HttpPost tHttpPost = new HttpPost(getTargetUrl(messageModel));
        Map<String, Object> reqHeaders = getRequestHeaders(requestModel);
        // Null header values are skipped because HttpPost headers need a string; every other value
        // is sent through toString.
        reqHeaders.forEach((key, value) -> {
            if (value != null) {
                tHttpPost.setHeader(key, value.toString());
            }
        });
        // A null body is posted as an empty JSON entity rather than left out.
        String body = requestModel.getBodyJsonString() == null ? "" : requestModel.getBodyJsonString();
        tHttpPost.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
        // The request log is written outside the try, so a failure here propagates without an
        // error log.
        saveRequestLog(requestModel.getTenantId(), reqHeaders, reqHeaders, body);
        try {
            HttpResponse tHttpResponse = HttpInvokeUtil.executeHttp(tHttpPost, requestModel.isIdempotency());
            Map<String, Object> resHeaders = getResponseHeaders(tHttpResponse, requestModel);
            // A response without an entity yields a null body; otherwise the entity is read fully
            // as UTF-8.
            String resBody = tHttpResponse.getEntity() == null ? null : EntityUtils.toString(tHttpResponse.getEntity(), StandardCharsets.UTF_8);
            messageModel.setResponseModel(new ResponseModel(resHeaders, resBody));
            saveResponseLog(requestModel.getTenantId(), reqHeaders, tHttpResponse.getStatusLine().getStatusCode(), resHeaders, resBody);
        } catch (Exception e) {
            saveResponseErrorLog(requestModel.getTenantId(), reqHeaders, e);
            throw e;
        }
    }
}
