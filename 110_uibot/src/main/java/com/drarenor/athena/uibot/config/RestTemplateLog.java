/*
 * Intercepts outgoing RestTemplate calls to log the request path, header names and body before
 * sending, and the response body with elapsed time afterwards.
 */
package com.drarenor.athena.uibot.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class RestTemplateLog implements ClientHttpRequestInterceptor {

    private static final Logger log = LoggerFactory.getLogger(RestTemplateLog.class);

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // The clock starts before request logging, so the reported cost includes it; a call
        // started at 1000 ms whose response is logged at 1250 ms reports 250ms.
        long start = System.currentTimeMillis();
        this.traceRequest(request, body);
        ClientHttpResponse response = execution.execute(request, body);
        this.traceResponse(response, start);
        return response;
    }

    private void traceRequest(HttpRequest request, byte[] body){
        Map<String, String> map = new LinkedHashMap(16);
        map.put("requestUri", request.getURI().getPath());
        // 只记录请求头名称，避免令牌写入日志
        map.put("headers", String.valueOf(request.getHeaders().keySet()));
        // The whole body is decoded as UTF-8; an empty body logs an empty string.
        map.put("parameter", new String(body, StandardCharsets.UTF_8));
        log.info("=== Request: {}", map);
    }
    private void traceResponse(ClientHttpResponse response, long start) throws IOException {
        // Reads the response stream fully; the caller can still read it only because
        // RestTemplateLogConfig installs a buffering request factory.
        String responseStr = IOUtils.toString(response.getBody(), StandardCharsets.UTF_8);
        log.info("=== Response: {}, cost: {}ms", responseStr, System.currentTimeMillis() - start);
    }
}
