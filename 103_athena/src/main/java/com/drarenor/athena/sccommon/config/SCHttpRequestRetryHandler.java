/*
 * Apache HttpClient retry handler that retries any request failing with an I/O error until the
 * execution count exceeds retryTimes, sleeping the interval before each retry.
 */
package com.drarenor.athena.sccommon.config;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a request that failed with an I/O error up to retryTimes, waiting the interval between tries.
 */
public class SCHttpRequestRetryHandler implements HttpRequestRetryHandler {

    private final int retryTimes;

    private final long retryIntervalMilliSecond;

    public SCHttpRequestRetryHandler(int retryTimes, long retryIntervalMilliSecond) {
        this.retryTimes = retryTimes;
        this.retryIntervalMilliSecond = retryIntervalMilliSecond;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // With retryTimes 3, failures 1 to 3 are retried and the fourth ends the request, so a
        // request is executed at most four times.
        if (executionCount > retryTimes) {
            return false;
        }
        try {
            // Sleeps on the calling thread, blocking it for the whole interval.
            Thread.sleep(retryIntervalMilliSecond);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and stops retrying, so the interrupt is not lost.
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }
}
