package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.alibaba.fastjson.JSONObject;

public interface AsyncService {
    /**
     * Records a publish for one module; applicationInfo carries the application data as JSON.
     */
    void moduleAssignPublishRecord(String userId, String tenantId, String moduleName, String moduleId, String extendName, String applicationId, JSONObject applicationInfo);
}
