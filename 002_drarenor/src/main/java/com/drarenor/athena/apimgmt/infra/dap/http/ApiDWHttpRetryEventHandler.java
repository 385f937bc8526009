/*
 * HTTP retry hook: before a retry it reads the request's HTTP context and stops retrying any
 * request whose context carries a "Time-Task" attribute.
 */
package com.drarenor.athena.apimgmt.infra.dap.http;

import com.drarenor.http.client.DWHttpRetryEventHandler;
import com.drarenor.http.client.event.DWHttpRetryEvent;

import org.apache.http.protocol.HttpContext;

public class ApiDWHttpRetryEventHandler implements DWHttpRetryEventHandler {

    @Override
    public void beforeRetry(DWHttpRetryEvent event) {
        HttpContext httpContext = event.getHttpContext();
        Object timeTask = httpContext.getAttribute("Time-Task");
        if (null != timeTask) {
            event.stop("无需重试!");
        }
    }

}
