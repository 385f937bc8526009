package com.drarenor.athena.esp.sdk.http.client;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.HttpContext;

/**
 * A load-balanced request whose connection failed never reached an instance, so it is tried once more (on the next
 * instance); every other failure is left to the wrapped handler.
 */
public class ESPLoadBalanceRequestRetryHandlerWrapper implements HttpRequestRetryHandler {

    private final HttpRequestRetryHandler delegate;

    public ESPLoadBalanceRequestRetryHandlerWrapper(HttpRequestRetryHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // executionCount is 1 on the first failure, so only one extra attempt is made: count 1
        // retries, count 2 goes to the delegate.
        if ((exception instanceof ConnectException || exception instanceof ConnectTimeoutException) && executionCount <= 1) {
            return true;
        }
        return delegate.retryRequest(exception, executionCount, context);
    }
}
