/*
 * Adds authentication headers to outgoing RestTemplate requests whose URL and headers are claimed
 * by one of the injected token suppliers. The request is sent once. If the supplier judges the
 * response status to mean an expired token, headers are fetched again and the request is resent
 * exactly once. Requests no supplier accepts pass through untouched.
 */
package com.drarenor.athena.config.http;

import cn.hutool.core.io.IoUtil;

import com.drarenor.athena.http.auth.AuthTokenSupplier;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Component;

/**
 * IAM 拦截器
 */
@Slf4j
@Component
public class IamClientHttpRequestInterceptor implements ClientHttpRequestInterceptor {

    /**
     * Supplier order decides precedence, since the first supplier that accepts a request is the
     * one used.
     */
    private final List<AuthTokenSupplier<?>> tokenSupplierList;

    public IamClientHttpRequestInterceptor(List<AuthTokenSupplier<?>> tokenSupplierList) {
        this.tokenSupplierList = tokenSupplierList;
    }

    @Override
    public ClientHttpResponse intercept(
            HttpRequest request, byte[] body, ClientHttpRequestExecution execution
    ) throws IOException {

        URL url = request.getURI().toURL();

        // 1.获取请求的 AuthTokenSupplier, 如果没有则直接发送请求
        AuthTokenSupplier<?> tokenSupplier = tokenSupplierList.stream()
                .filter(supplier -> supplier.accept(url, request.getHeaders()))
                .findFirst().orElse(null);

        // No matching supplier means the request is sent without any auth headers.
        if (tokenSupplier == null) {
            return execution.execute(request, body);
        }

        // 2.获取token并设置到请求头
        setAuth(tokenSupplier, url, request);

        // 3.发送请求, 并检测token是否过期
        ClientHttpResponse response = null;
        try {
            response = execution.execute(request, body);
            // 4.如果token过期，则刷新token并重试
            if (tokenSupplier.checkTokenExpire(url,
                    response.getRawStatusCode(), request.getHeaders(), null)) {
                log.info("Authentication failed!, attempting to refresh token");
                // 关闭失败响应
                IoUtil.close(response);
                // 刷新token
                setAuth(tokenSupplier, url, request);
                log.info("Token refreshed and request retried!");
                // 再次发送请求
                response = execution.execute(request, body);
            }
            return response;
        } catch (Exception e) {
            log.error("Error in IAM auth interceptor request: {}", e.getMessage());
            // The response may still be null if the first execute threw; it is closed and the
            // original exception is rethrown.
            IoUtil.close(response);
            throw e;
        }
    }

    /**
     * 设置请求头中的 token 和其他额外的 header 信息
     */
    protected void setAuth(AuthTokenSupplier<?> tokenSupplier, URL url, HttpRequest request) {
        AuthTokenSupplier.AuthInfo tokenInfo = tokenSupplier.getTokenInfo(url, request.getHeaders());
        if (tokenInfo.getHeader() != null) {
            // Each header is removed before being added, so values are replaced rather than
            // appended; otherwise the retry would carry both old and new tokens.
            tokenInfo.getHeader().forEach((key, val) -> {
                request.getHeaders().remove(key);
                request.getHeaders().add(key, val);
            });
        }
    }
}
