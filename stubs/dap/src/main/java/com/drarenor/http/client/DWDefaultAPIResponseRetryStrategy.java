// A stand-in for the platform's DAP framework: retries calls whose status the retry manager lists as retryable.
package com.drarenor.http.client;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public class DWDefaultAPIResponseRetryStrategy implements DWAPIResponseRetryStrategy {

    private final DWHttpRetryManager retryManager;
    private final ThreadLocal<HttpContext> lastContext = new ThreadLocal<>();

    public DWDefaultAPIResponseRetryStrategy(DWHttpRetryManager retryManager) {
        this.retryManager = retryManager;
    }

    @Override
    public boolean retryRequest(HttpResponse response, int executionCount, HttpContext context) {
        lastContext.set(context);
        return retryManager.shouldRetry(context, executionCount, response.getStatusLine().getStatusCode());
    }

    @Override
    public long getRetryInterval() {
        return retryManager.getRetryInterval(lastContext.get());
    }
}
