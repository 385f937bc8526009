// A stand-in for the platform's DAP framework: tells which EAI service a request targets, null for a general API.
package com.drarenor.http.client.config;

import com.drarenor.http.client.DWHttpTargetEAIServiceInfo;

import org.apache.http.HttpRequest;

public interface DWHttpAPIInfoProvider {

    DWHttpTargetEAIServiceInfo getEAIServiceInfo(HttpRequest request);
}
