// A stand-in for the platform's DAP framework: retries calls from the status they answered.
package com.drarenor.http.client;

import org.apache.http.client.ServiceUnavailableRetryStrategy;

public interface DWAPIResponseRetryStrategy extends ServiceUnavailableRetryStrategy {
}
