/*
 * Hutool HTTP request interceptor that logs each outgoing request's string form at info level
 * before it is sent.
 */
package com.drarenor.athena.config.http;

import cn.hutool.http.HttpInterceptor;
import cn.hutool.http.HttpRequest;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class HutoolLogRequestInterceptor implements HttpInterceptor<HttpRequest> {
    @Override
    public void process(HttpRequest httpRequest) {
        log.info(String.format("hutoolLog 请求info:%s", httpRequest.toString()));
    }
}
