/*
 * Retries a response whose status code is in the configured list while the execution count is at
 * most retryTimes, and HttpClient waits getRetryInterval milliseconds before each retry.
 */
package com.drarenor.athena.sccommon.config;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a response whose status is one of the given statuses, up to retryTimes.
 */
public class SCHttpServiceUnavailableRetryStrategy implements ServiceUnavailableRetryStrategy {

    private final int retryTimes;

    private final long retryIntervalMilliSecond;

    private final List<Integer> retryHttpStatus;

    public SCHttpServiceUnavailableRetryStrategy(int retryTimes, long retryIntervalMilliSecond, List<Integer> retryHttpStatus) {
        this.retryTimes = retryTimes;
        this.retryIntervalMilliSecond = retryIntervalMilliSecond;
        this.retryHttpStatus = retryHttpStatus;
    }

    @Override
    public boolean retryRequest(HttpResponse response, int executionCount, HttpContext context) {
        // A null list retries nothing; with retryTimes 3 and statuses 502, 503 and 504, a 503 on
        // execution 3 is retried, while on execution 4 it is returned.
        return executionCount <= retryTimes && retryHttpStatus != null
                && retryHttpStatus.contains(response.getStatusLine().getStatusCode());
    }

    @Override
    public long getRetryInterval() {
        // The same fixed wait applies to every retry.
        return retryIntervalMilliSecond;
    }
}
