/*
 * Hutool HTTP request interceptor that writes each outgoing request to the info log.
 */
package com.drarenor.athena.athena_deployer_service.config.http;

import cn.hutool.http.HttpInterceptor;
import cn.hutool.http.HttpRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HutoolLogRequestInterceptor implements HttpInterceptor<HttpRequest> {
    private final static Logger log = LoggerFactory.getLogger(HutoolLogRequestInterceptor.class);


    @Override
    public void process(HttpRequest httpRequest) {
        // The logged text is whatever HttpRequest.toString produces for the request.
        log.info(String.format("hutoolLog 请求info:%s", httpRequest.toString()));
    }


}
