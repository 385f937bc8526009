/*
 * Builds the application's RestTemplate bean on Apache HttpClient. restTemplate wraps a request
 * factory, which wraps a client configured with a connection pool, property-driven limits and
 * timeouts, and a retry rule for servers that drop the response. The pool is also exposed as its
 * own bean, and the client configures that same instance.
 */
package com.drarenor.athena.smartdata.sdk.config;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.web.client.RestTemplate;

@EnableRetry
@Configuration
@EnableAsync(proxyTargetClass = true)
public class RestTemplateConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestTemplateConfig.class);

    /**
     * None of these placeholders has a default, so startup fails if any property is missing.
     */
    @Value("${httpClientMaxTotal}")
    private int maxTotal;
    @Value("${httpClientMaxPerRoute}")
    private int maxPerRoute;
    @Value("${httpClientRequestTimeOutMilliSecond}")
    private int requestTimeOutMilliSecond;
    @Value("${httpClientConnectTimeOutMilliSecond}")
    private int connectTimeOutMilliSecond;
    @Value("${httpClientSocketTimeOutMilliSecond}")
    private int socketTimeOutMilliSecond;

    /**
     * 最大重试 5 次
     */
    private static final int MAX_RETRY = 5;

    /**
     * RestTemplate 配置
     * @return RestTemplate
     */
    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate(httpRequestFactory());
    }

    private ClientHttpRequestFactory httpRequestFactory() {
        return new HttpComponentsClientHttpRequestFactory(httpClient());
    }

    private HttpClient httpClient() {
        // Because this class is a @Configuration proxy, this call returns the singleton pool bean,
        // so the limits below are set on the shared "httpClientConnectionManager" instance.
        PoolingHttpClientConnectionManager connectionManager = this.getConnectionManager();
        connectionManager.setMaxTotal(maxTotal);
        connectionManager.setDefaultMaxPerRoute(maxPerRoute);
        // Socket timeout bounds idle time while reading, connect timeout bounds opening the TCP
        // connection, and connection request timeout bounds waiting to lease a connection from the
        // pool.
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(socketTimeOutMilliSecond)
                .setConnectTimeout(connectTimeOutMilliSecond)
                .setConnectionRequestTimeout(requestTimeOutMilliSecond)
                .build();
        return HttpClientBuilder.create()
                .setDefaultRequestConfig(requestConfig)
                .setConnectionManager(connectionManager)
                .setRetryHandler((exception, executionCount, context) -> {
                    // Only a server that closes the connection without replying is retried. Every
                    // other IOException fails at once.
                    if (exception instanceof NoHttpResponseException) {
                        // executionCount is 1 after the first failed attempt, so retries continue
                        // through count 5. The sixth failure returns false, which allows up to six
                        // attempts in all.
                        if (executionCount <= MAX_RETRY) {
                            LOGGER.warn("[HttpClient]No response from server on " + executionCount + " call");
                            return true;
                        }
                    }
                    return false;
                })
                .build();
    }

    @Bean("httpClientConnectionManager")
    public PoolingHttpClientConnectionManager getConnectionManager() {
        return new PoolingHttpClientConnectionManager();
    }

}
