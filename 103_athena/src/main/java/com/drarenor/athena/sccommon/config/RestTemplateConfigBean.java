/*
 * Binds the sc.rest-template settings for connection pool, timeouts and retries; the defaults
 * apply whenever a key is absent.
 */
package com.drarenor.athena.sccommon.config;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Pool, timeout and retry settings of the HTTP clients built by HttpUtil: settings sc.rest-template.*.
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "sc.rest-template")
public class RestTemplateConfigBean {

    private int maxTotal = 200;

    private int maxPerRoute = 50;

    /**
     * The default of 300000 ms is five minutes, far longer than the 5000 ms connect and request
     * timeouts.
     */
    private int socketTimeOutMilliSecond = 300000;

    private int connectTimeOutMilliSecond = 5000;

    private int requestTimeOutMilliSecond = 5000;

    private boolean dapRetryEnable;

    private int retryTimes = 3;

    private long retryIntervalMilliSecond = 1000L;

    /**
     * Response statuses that trigger a retry, by default 502, 503 and 504.
     */
    private List<Integer> httpClientRetryHttpStatus = List.of(502, 503, 504);
}
