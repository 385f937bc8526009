// A stand-in for the platform's DAP framework: the EAI service a request targets.
package com.drarenor.http.client;

public class DWHttpTargetEAIServiceInfo {

    private final String serviceName;

    public DWHttpTargetEAIServiceInfo(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
