// A stand-in for the platform's DAP framework: is told before each retry and may stop it.
package com.drarenor.http.client;

import com.drarenor.http.client.event.DWHttpRetryEvent;

public interface DWHttpRetryEventHandler {

    void beforeRetry(DWHttpRetryEvent event);
}
