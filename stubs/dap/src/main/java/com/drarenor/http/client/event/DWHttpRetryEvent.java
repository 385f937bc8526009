// A stand-in for the platform's DAP framework: a retry about to happen; a handler may stop it.
package com.drarenor.http.client.event;

import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

public class DWHttpRetryEvent {

    private final HttpRequest request;
    private final HttpContext httpContext;
    private final int executionCount;
    private String stopReason;

    public DWHttpRetryEvent(HttpRequest request, HttpContext httpContext, int executionCount) {
        this.request = request;
        this.httpContext = httpContext;
        this.executionCount = executionCount;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public HttpContext getHttpContext() {
        return httpContext;
    }

    public int getExecutionCount() {
        return executionCount;
    }

    public void stop(String reason) {
        this.stopReason = reason;
    }

    public boolean isStopped() {
        return stopReason != null;
    }

    public String getStopReason() {
        return stopReason;
    }
}
