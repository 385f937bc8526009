/*
 * Spring configuration that sets up the module's shared outbound HTTP stack and a few utility
 * singletons. Pool sizes and timeouts come from properties with defaults. They flow into an Apache
 * HttpClient together with retry handlers defined elsewhere and an optional route planner. That
 * client backs the request factory, which the common RestTemplate wraps. The class also turns on
 * Spring Retry and class-based async proxies, which the @Async methods of MQMessageService need
 * because that class implements no interface.
 */
package com.drarenor.athena.bpm.configuration;

import com.drarenor.athena.bpm.common.event.LocalEventPublisher;
import com.drarenor.athena.bpm.common.util.SpringContextUtil;
import com.drarenor.gateway.token.TokenService;

import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.web.client.RestTemplate;

/**
 * 模块配置
 *
 */
@EnableRetry
@Configuration
@EnableAsync(proxyTargetClass = true)
public class ModuleAutoConfiguration {
    private static final Logger log = LoggerFactory.getLogger(ModuleAutoConfiguration.class);
    /**
     * Upper bound on open connections across all routes. With the defaults of 200 total and 100
     * per route, at most two hosts can use their full per-route share at the same time.
     */
    @Value("${httpClientMaxTotal:200}")
    private int maxTotal;
    @Value("${httpClientMaxPerRoute:100}")
    private int maxPerRoute;
    /**
     * All three timeouts are in milliseconds and default to 120000, which is two minutes each. A
     * value of 0 means HttpClient waits without limit.
     */
    @Value("${httpClientRequestTimeOutMilliSecond:120000}")
    private int requestTimeOutMilliSecond;
    @Value("${httpClientConnectTimeOutMilliSecond:120000}")
    private int connectTimeOutMilliSecond;
    @Value("${httpClientSocketTimeOutMilliSecond:120000}")
    private int socketTimeOutMilliSecond;

    /**
     * Optional: when no bean with this qualifier exists, the field stays null and
     * HttpClientBuilder falls back to its own default route planning.
     */
    @Autowired(required = false)
    @Qualifier(value = "dwAttemptHttpLoadbalanceRoute")
    HttpRoutePlanner httpRoutePlanner;

    @Bean
    public SpringContextUtil springContextUtil() {
        return new SpringContextUtil();
    }

    @Bean(value = "tokenService")
    public TokenService tokenService() {
        return new TokenService();
    }

    /**
     * Every call through this template runs on the pooled client built in httpRequestFactory, so
     * it shares that client's pool limits, timeouts and retry behaviour.
     */
    @Bean(value = "common-restTemplate")
    public RestTemplate restTemplate(@Qualifier("common-resttemplate-requestfactory") ClientHttpRequestFactory httpRequestFactory) {
        RestTemplate restTemplate = new RestTemplate(httpRequestFactory);
        return restTemplate;
    }

    /**
     * Neither parameter is marked optional, so the context fails to start unless beans with both
     * qualifiers exist. The request retry handler covers I/O failures, and the service-unavailable
     * strategy covers responses the strategy decides to repeat.
     */
    @Bean(value = "common-resttemplate-requestfactory")
    public ClientHttpRequestFactory httpRequestFactory(@Qualifier("dw-httpclient-request-retry-handler") HttpRequestRetryHandler requestRetryHandler,
                                                       @Qualifier("dw-httpclient-response-retry-strategy") ServiceUnavailableRetryStrategy serviceUnavailableRetryStrategy) {
        HttpClientBuilder builder = HttpClientBuilder.create()
                .setRetryHandler(requestRetryHandler)
                .setServiceUnavailableRetryStrategy(serviceUnavailableRetryStrategy);

        // The pool comes from the getConnectionManager bean method. The maxTotal and maxPerRoute
        // limits are applied to it here, not in that method.
        PoolingHttpClientConnectionManager connectionManager = getConnectionManager();
        connectionManager.setMaxTotal(maxTotal);
        connectionManager.setDefaultMaxPerRoute(maxPerRoute); // 默认连接池节点容量
        // 设置连接参数
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(socketTimeOutMilliSecond)//socketTimeout，即等待服务响应超时
                .setConnectTimeout(connectTimeOutMilliSecond)//connectionTimeout，即请求数据建立连接的超时时间
                .setConnectionRequestTimeout(requestTimeOutMilliSecond)//connectionRequestTimeout 从连接池中取连接的超时时间
                .build();
        builder.setDefaultRequestConfig(requestConfig)
                .setConnectionManager(connectionManager)
                .setRoutePlanner(httpRoutePlanner)
                .build();
        HttpClient httpClient = builder.build();

        // Wraps the client so that every RestTemplate request built from this factory is executed
        // by it.
        HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);
        return clientHttpRequestFactory;

    }

    @Bean(value = "httpClientConnectionManager")
    public PoolingHttpClientConnectionManager getConnectionManager() {
        return new PoolingHttpClientConnectionManager();
    }

    /**
     * 本地化事件推播
     */
    @Bean(value = "localEventPublisher")
    public LocalEventPublisher localEventPublisher() {
        return new LocalEventPublisher();
    }

    /**
     * 连接池
     */
    @Bean(value = "httpClientConnectionManager")
    public PoolingHttpClientConnectionManager getConnectionManger() {
        return new PoolingHttpClientConnectionManager();
    }
}
