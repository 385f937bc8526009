/*
 * Supplies auth headers for outgoing HTTP requests: accept decides whether an implementation
 * handles a URL, getTokenInfo returns the headers to add, and checkTokenExpire inspects the typed
 * response body.
 */
package com.drarenor.athena.http.auth;

import java.net.URL;
import java.util.Map;

import lombok.Data;

import org.springframework.http.HttpHeaders;

/**
 * 为匹配的请求提供认证 token，IamClientHttpRequestInterceptor 按顺序取第一个接受请求的实现
 */
public interface AuthTokenSupplier<T> {

    boolean accept(URL url, HttpHeaders headers);

    AuthInfo getTokenInfo(URL url, HttpHeaders headers);

    /**
     * 根据响应判断 token 是否过期，过期时拦截器刷新 token 后重试一次
     */
    boolean checkTokenExpire(URL url, int statusCode, HttpHeaders headers, T body);

    @Data
    class AuthInfo {

        private Map<String, String> header;
    }
}
