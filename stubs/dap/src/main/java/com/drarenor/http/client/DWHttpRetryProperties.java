// A stand-in for the platform's DAP framework: which calls may be retried: EAI APIs, general APIs, and whether general APIs must be idempotent.
package com.drarenor.http.client;

import lombok.Data;

@Data
public class DWHttpRetryProperties {

    private boolean eaiAPIDefaultConfigEnabled = true;
    private boolean generalAPIDefaultConfigEnabled = true;
    private boolean userConfigCheckIdempotence = true;
}
