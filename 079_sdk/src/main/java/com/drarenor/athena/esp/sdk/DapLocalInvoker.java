/*
 * Sends a request model as a JSON HTTP POST to a host picked from its service product and
 * routerKey header, then turns the reply into a ResponseModel whose headers carry a digi-code and
 * digi-message. execute drives the flow: it resolves the URL, builds headers through
 * getRequestHeaders, posts the body, and maps the reply through getResponseHeaders, which reads
 * the digi-reqid that getRequestHeaders stored. A request DAP log is saved before the call and a
 * response DAP log after it, on success and failure alike. The inherited request, response and
 * error log hooks do nothing in this class.
 */
package com.drarenor.athena.esp.sdk;

import com.drarenor.athena.esp.sdk.constants.DAPConstant;
import com.drarenor.athena.esp.sdk.dap.log.DapLogUtils;
import com.drarenor.athena.esp.sdk.dap.log.LogItemType;
import com.drarenor.athena.esp.sdk.dap.log.dto.DapLogDto;
import com.drarenor.athena.esp.sdk.dap.log.service.DapLogService;
import com.drarenor.athena.esp.sdk.enums.InvokeTypeEnum;
import com.drarenor.athena.esp.sdk.model.MessageModel;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;
import com.drarenor.athena.esp.sdk.util.HttpInvokeUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class DapLocalInvoker extends AbstractInvoker {

    private static Log log = LogFactory.getLog(DapLocalInvoker.class);
    DapLogService dapLogService = new DapLogService();

    @Override
    protected String getTargetUrl(MessageModel messageModel) {

        return DAPConstant.LOCALROUTEPROCESS.getHost(messageModel.getRequestModel().getServiceProd(),messageModel.getRequestModel().getHeader("routerKey"));

    }

    @Override
    protected Map<String, Object> getRequestHeaders(RequestModel requestModel) throws Exception {
        // Each call makes a new random id and stores it as digi-reqid on the request model.
        // getResponseHeaders copies it back later, so this step must run before the reply is
        // mapped.
        String reqid = UUID.randomUUID().toString();
        requestModel.addHeader("digi-reqid", reqid);

        if(requestModel.getInvokeType().equals(InvokeTypeEnum.FASYNC)){
            requestModel.addHeader("digi-callback-local-url", DAPConstant.LOCAL_CALLBACK_REQUET_URL);
            // For FASYNC calls, a blank parent id falls back to this call's own id, so the first
            // call in a chain is its own parent.
            if(StringUtils.isBlank(requestModel.getHeader("digi-callback-parent-reqid"))){
                //未设置父请求ID时，使用本次请求ID
                requestModel.addHeader("digi-callback-parent-reqid", reqid);
            }
        }

        // 移除digi-key
        Map<String, Object> headers = requestModel.getHttpHeaders();
        // digi-key is taken out of the returned map, so execute never sets it on the outgoing
        // POST.
        headers.remove("digi-key");
        return headers;
    }

    @Override
    protected Map<String, Object> getResponseHeaders(HttpResponse httpResponse,RequestModel requestModel) {

        // The map starts with the request's digi-reqid and the tenant id as routerKey. Every reply
        // header is then copied over them, so a reply header with the same name replaces these
        // values.
        Map<String, Object> headers = new HashMap<>();
        headers.put("digi-reqid", requestModel.getHeader("digi-reqid"));
        headers.put("routerKey", requestModel.getTenantId());

        // With no response at all, the code is 311, the same code and message a 404 gets.
        if(httpResponse == null){
            headers.put("digi-code", "311");
            headers.put("digi-message", "RUFJIFJlc3BvbnNlOuaXoOazleiBlOacuuiHs+i/nOeoi+acjeWKoQ==");
        }else{

            for (Header header : httpResponse.getAllHeaders()) {
                headers.put(header.getName(), header.getValue());
            }

            int status = httpResponse.getStatusLine().getStatusCode();
            // Any 2xx status counts as reached. The code then depends on the invoke type and on
            // whether digi-srvcode is exactly "000". For example, FASYNC with 000 gives 0E9 and
            // without it 0E6; other invoke types give 019 or 016.
            if(String.valueOf(status).startsWith("2")) {
                boolean isDigiSrvCodeSuccess  = httpResponse.containsHeader("digi-srvcode")
                        && "000".equals(httpResponse.getFirstHeader("digi-srvcode").getValue());

                String digiCode , digiMessage  = "";
                if(requestModel.getInvokeType().equals(InvokeTypeEnum.FASYNC)){

                    if(isDigiSrvCodeSuccess){
                        digiCode = "0E9";
                        digiMessage = "RUFJIFJlc3BvbnNlOuW5s+WPsOWbnuimhuWFqOW8guatpeivt+axguaOpeaUtueKtuaAgQ==";
                    }else{
                        digiCode = "0E6";
                        digiMessage = "5pyN5YuZ56uv5YWo55Ww5q2l6KuL5rGC5o6l5pS26Yyv6Kqk";
                    }

                }else{
                    if(isDigiSrvCodeSuccess){
                        digiCode = "019";
                        digiMessage = "RUFJIFJlc3BvbnNlOuW5s+WPsOi/lOWbnuWQjOatpee7k+aenA==";
                    }else{
                        digiCode = "016";
                        digiMessage = "5bmz5Y+w5pS25Yiw5pyN5YuZ5Zue5oeJKOWft+ihjOe1kOaenOacquespumgkOacnyk=";
                    }
                }

                headers.put("digi-code", digiCode);
                headers.put("digi-message", digiMessage);
            }else if(status == 404 ){
                headers.put("digi-code", "311");
                headers.put("digi-message", "RUFJIFJlc3BvbnNlOuaXoOazleiBlOacuuiHs+i/nOeoi+acjeWKoQ==");
            }else{
                headers.put("digi-code", "322");
                headers.put("digi-message", "RUFJIFJlc3BvbnNlOui/nOeoi+acjeWKoeWPkeeUn+S+i+Wklg==");
            }

        }

        return headers;
    }

    @Override
    protected void execute(MessageModel messageModel) throws Exception {
        String tTargetUrl = getTargetUrl(messageModel);
        HttpPost tHttpPost = new HttpPost(tTargetUrl);

        //从RequestModel中解析出请求头
        Map<String,Object> reqHeaders = getRequestHeaders(messageModel.getRequestModel());
        Set<String> tKeySet = reqHeaders.keySet();
        for (String tKey : tKeySet) {
            // Null header values are skipped. Other values are sent as their toString form, and
            // setHeader replaces any earlier header of the same name.
            if(reqHeaders.get(tKey) != null) {
                tHttpPost.setHeader(tKey, reqHeaders.get(tKey).toString());
            }
        }
        //从RequestModel中解析出请求体
        StringEntity tStringEntity = new StringEntity(messageModel.getRequestModel().getBodyJsonString(), ContentType.APPLICATION_JSON);
        tHttpPost.setEntity(tStringEntity);

        // The same map is passed as both header arguments; the hook does nothing in this class.
        saveRequestLog(messageModel.getRequestModel().getTenantId(), reqHeaders, reqHeaders,messageModel.getRequestModel().getBodyJsonString());


        Long requestTime = System.currentTimeMillis();
        //dap log
        DapLogDto requestLog = DapLogUtils.getRequestDapLog(requestTime, messageModel, reqHeaders, tTargetUrl, "");
        saveDapLog(requestLog);

        HttpResponse tHttpResponse = null;
        Integer statusCode = 200;
        try {
            // The request's idempotency flag is passed through to HttpInvokeUtil.
            tHttpResponse = HttpInvokeUtil.executeHttp(tHttpPost,messageModel.getRequestModel().isIdempotency());
            statusCode = tHttpResponse.getStatusLine().getStatusCode();

            Map<String, Object> resHeaders = getResponseHeaders(tHttpResponse, messageModel.getRequestModel());

            ResponseModel tResponseModel = new ResponseModel(resHeaders, EntityUtils.toString(tHttpResponse.getEntity()));
            messageModel.setResponseModel(tResponseModel);

            DapLogDto responseLog = DapLogUtils.getDapLog(messageModel, LogItemType.RESPONSE,
                    tTargetUrl, messageModel.getRequestModel().getHostProd());
            saveDapLog(responseLog);
        } catch (Exception e) {

            // On any failure the response log is still saved from the message model, which may
            // hold no new ResponseModel. The exception is then thrown on to the caller.
            DapLogDto responseLog = DapLogUtils.getDapLog(messageModel, LogItemType.RESPONSE,
                    tTargetUrl, messageModel.getRequestModel().getHostProd());
            saveDapLog(responseLog);
            e.printStackTrace();

            throw e;
        }

    }

    @Override
    protected void saveRequestLog(String tenantId, Map<String, Object> requestHeaders, Map<String, Object> headers, String messageBody) throws ClientProtocolException, IOException {

    }

    @Override
    protected void saveResponseLog(String tenantId, Map<String, Object> requestHeaders, Integer httpStatus, Map<String, Object> headers, String messageBody) throws ClientProtocolException, IOException {}
    @Override
    protected void saveResponseErrorLog(String tenantId, Map<String, Object> requestHeaders, Exception ex) throws ClientProtocolException, IOException {}

    /**
     * Any Throwable from the log service, Errors included, is caught and logged, so a logging
     * failure never breaks the invocation or hides the call's own result.
     */
    private void saveDapLog(DapLogDto dapLogDto) {
        log.info("[Thread.id "+Thread.currentThread().getId() + "]" + "start save DapLog log:" + dapLogDto);
        try {
            dapLogService.saveLog(dapLogDto);
        } catch (Throwable e) {
            log.error("[Thread.id "+Thread.currentThread().getId() + "]" + "save Dap log  error log:" + dapLogDto + ", e:{}", e);
        }
    }

}
