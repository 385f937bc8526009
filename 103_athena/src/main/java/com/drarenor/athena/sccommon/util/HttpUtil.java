/*
 * Builds RestTemplates backed by Apache HttpClient, each with its own pooled connection manager,
 * timeouts and retry policy drawn from a RestTemplateConfigBean. The two config-driven factories
 * differ only in socket timeout. One converts a caller's seconds to milliseconds; the other passes
 * null so the bean's value applies. Both end in the factory-wrapping overload, which puts a UTF-8
 * string converter first. Retry handling either uses the handlers supplied by the caller or builds
 * SC handlers from the bean's retry settings, depending on the bean's DAP retry flag.
 */
package com.drarenor.athena.sccommon.util;

import com.drarenor.athena.sccommon.config.RestTemplateConfigBean;
import com.drarenor.athena.sccommon.config.SCHttpRequestRetryHandler;
import com.drarenor.athena.sccommon.config.SCHttpServiceUnavailableRetryStrategy;
import com.drarenor.athena.sccommon.exception.HttpActivityException;

import java.nio.charset.StandardCharsets;

import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * HTTP Util
 */
public final class HttpUtil {

    /**
     * Create Rest Template
     * @param timeoutSeconds timeout seconds
     * @param restTemplateConfigBean rest template config bean
     * @param httpRoutePlanner HttpRoutePlanner
     * @return rest template
     */
    public static RestTemplate createRestTemplate(
            Integer timeoutSeconds,
            RestTemplateConfigBean restTemplateConfigBean,
            HttpRoutePlanner httpRoutePlanner,
            HttpRequestRetryHandler dapRequestRetryHandler,
            ServiceUnavailableRetryStrategy dapServiceUnavailableRetryStrategy
    ) {
        // timeoutSeconds must be non-null because it is unboxed here. Zero passes and becomes a
        // socket timeout of 0, which HttpClient treats as no timeout.
        if (timeoutSeconds < 0) {
            throw new HttpActivityException("Timeout must be a non-negative value");
        }
        // Seconds become milliseconds before reaching createHttpClient, for example 30 becomes
        // 30000. Values above 2147483 overflow the int multiplication.
        HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory(
                createHttpClient(timeoutSeconds * 1000, restTemplateConfigBean, httpRoutePlanner, dapRequestRetryHandler, dapServiceUnavailableRetryStrategy)
        );
        RestTemplate restTemplate = createRestTemplate(clientHttpRequestFactory);
        return restTemplate;
    }

    public static RestTemplate createRestTemplate(
            RestTemplateConfigBean restTemplateConfigBean,
            HttpRoutePlanner httpRoutePlanner,
            HttpRequestRetryHandler dapRequestRetryHandler,
            ServiceUnavailableRetryStrategy dapServiceUnavailableRetryStrategy
    ) {
        // A null timeout makes createHttpClient fall back to the bean's socket timeout.
        HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory(
                createHttpClient(null, restTemplateConfigBean, httpRoutePlanner, dapRequestRetryHandler, dapServiceUnavailableRetryStrategy)
        );
        RestTemplate restTemplate = createRestTemplate(clientHttpRequestFactory);
        return restTemplate;
    }

    public static RestTemplate createRestTemplate(
            HttpComponentsClientHttpRequestFactory clientHttpRequestFactory
    ) {
        // The UTF-8 converter is inserted at index 0 because RestTemplate uses the first converter
        // that supports the type. It therefore takes precedence over the default string converter
        // for String bodies.
        RestTemplate restTemplate = new RestTemplate(clientHttpRequestFactory);
        /**
         * 留起来, 若response沒有带charset,default解码使用ISO-8859-1, 會导致乱码
         */
        restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
        return restTemplate;
    }

    public static HttpClient createHttpClient(
            Integer timeoutSeconds,
            RestTemplateConfigBean restTemplateConfigBean,
            HttpRoutePlanner httpRoutePlanner,
            HttpRequestRetryHandler dapRequestRetryHandler,
            ServiceUnavailableRetryStrategy dapServiceUnavailableRetryStrategy
    ){
        // A fresh pool is created for each client, so connection limits apply per RestTemplate
        // rather than across them.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        connectionManager.setMaxTotal(restTemplateConfigBean.getMaxTotal());
        connectionManager.setDefaultMaxPerRoute(restTemplateConfigBean.getMaxPerRoute());

        RequestConfig.Builder requestConfigBuilder = RequestConfig.custom();
        // The value here is used directly as milliseconds despite the parameter name. The
        // overloads above pass seconds times 1000, or null to use the bean's socket timeout.
        if (timeoutSeconds == null) {
            requestConfigBuilder.setSocketTimeout(restTemplateConfigBean.getSocketTimeOutMilliSecond());
        } else {
            requestConfigBuilder.setSocketTimeout(timeoutSeconds);
        }

        // Connect and pool-lease timeouts always come from the bean, whatever timeout the caller
        // passed.
        requestConfigBuilder.setConnectTimeout(restTemplateConfigBean.getConnectTimeOutMilliSecond());
        requestConfigBuilder.setConnectionRequestTimeout(restTemplateConfigBean.getRequestTimeOutMilliSecond());

        RequestConfig requestConfig = requestConfigBuilder.build();

        HttpClientBuilder builder = HttpClientBuilder.create();
        builder.setDefaultRequestConfig(requestConfig);
        builder.setConnectionManager(connectionManager);

        // With DAP retry enabled, the caller's handlers are installed as given. Otherwise both
        // handlers are built from the bean's retry count and interval, and the unavailable
        // strategy also takes the HTTP statuses to retry on.
        if(restTemplateConfigBean.isDapRetryEnable()){
            builder.setRetryHandler(dapRequestRetryHandler);
            builder.setServiceUnavailableRetryStrategy(dapServiceUnavailableRetryStrategy);
        }else{
            builder.setRetryHandler(new SCHttpRequestRetryHandler(restTemplateConfigBean.getRetryTimes(),restTemplateConfigBean.getRetryIntervalMilliSecond()));
            builder.setServiceUnavailableRetryStrategy(new SCHttpServiceUnavailableRetryStrategy(restTemplateConfigBean.getRetryTimes(),restTemplateConfigBean.getRetryIntervalMilliSecond(),restTemplateConfigBean.getHttpClientRetryHttpStatus()));
        }

        // Without a planner, the builder's default routing is kept.
        if (httpRoutePlanner != null) {
            builder.setRoutePlanner(httpRoutePlanner);
        }

        return builder.build();
    }

    //Construction method
    private HttpUtil() {}
}
