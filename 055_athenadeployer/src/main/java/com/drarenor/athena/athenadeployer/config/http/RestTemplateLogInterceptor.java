/*
 * Times each outgoing RestTemplate call. Once the response returns, it logs the method, URI,
 * status code and elapsed milliseconds at info level.
 */
package com.drarenor.athena.athenadeployer.config.http;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * 记录 RestTemplate 请求的方法、地址、耗时与响应状态
 */
@Slf4j
public class RestTemplateLogInterceptor implements ClientHttpRequestInterceptor {

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        long start = System.currentTimeMillis();
        // If execute throws, the exception propagates and nothing is logged for that call.
        ClientHttpResponse response = execution.execute(request, body);
        log.info("{} {} -> {} ({} ms)", request.getMethod(), request.getURI(), response.getStatusCode().value(), System.currentTimeMillis() - start);
        // The response is passed on unchanged and its body is not read here, so it is still there
        // for the caller.
        return response;
    }
}
