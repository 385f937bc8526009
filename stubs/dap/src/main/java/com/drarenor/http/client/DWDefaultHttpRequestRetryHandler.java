// A stand-in for the platform's DAP framework: retries calls that failed with an I/O error, as the retry manager says.
package com.drarenor.http.client;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

public class DWDefaultHttpRequestRetryHandler implements HttpRequestRetryHandler {

    private final DWHttpRetryManager retryManager;

    public DWDefaultHttpRequestRetryHandler(DWHttpRetryManager retryManager) {
        this.retryManager = retryManager;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        return retryManager.shouldRetry(context, executionCount, null);
    }
}
