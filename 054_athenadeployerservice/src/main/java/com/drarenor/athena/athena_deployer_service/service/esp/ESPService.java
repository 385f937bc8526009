/*
 * Declares the ESP operations used here: a synchronous call that takes a token, service and API
 * names, headers and a body and returns a map, two tenant-scoped calls for data views and
 * activities, and a version lookup.
 */
package com.drarenor.athena.athena_deployer_service.service.esp;

import java.util.Map;

public interface ESPService {

    /**
     * Declared to throw a checked Exception, so every caller must catch or propagate it; the other
     * three methods declare none.
     */
    Map<String, Object> invokeEspSync(String token,
                                      String serviceName,
                                      String apiName,
                                      Map<String, String> headers,
                                      Map<String, Object> body) throws Exception;

    void callDataViewEspServiceApi(Map<String, Object> body, String urlType, String token, String tenantId);

    void callActivityEspServiceApi(
            Map<String, Object> body,
            String urlType,
            String token,
            String msgId,
            String api,
            String tenant
    );

    String getModelDrivenEvnVersion(String token, String tenant, String template_type, String parentId);
}
