/*
 * Declares the ESP operations the deployer calls. One call sends input and data maps and returns a
 * reply map. Two calls send parameters with a token and return nothing. One looks up a version
 * string for an app, tenant and environment.
 */
package com.drarenor.athena.athena_deployer_service.service.esp;

import java.util.Map;

public interface DeployerServiceESPService {
    Map<String, Object> invokeEspSync(String apiName, String apiVersion, String api, Map<String, String> input, Map<String, Object> data) throws Exception;
    void callDataViewEspServiceApi(Map<String, Object> params, String token, String espName, String espVersion);
    void callActivityEspServiceApi(Map<String, Object> params, String token, String api, String processId, String activityId, String errorCatalogCode);
    String getModelDrivenEvnVersion(String appId, String tenantId, String env, String token);
}
