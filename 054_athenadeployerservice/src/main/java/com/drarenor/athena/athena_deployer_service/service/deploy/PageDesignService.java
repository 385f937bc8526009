/*
 * Declares page and model publishing. It covers schema publishing per tenant list, several IAM
 * variants, two methods that return fastjson results, and model publish and delete calls. Most
 * methods take an extendName and an application id or Application. None returns a typed result:
 * the void methods return nothing, and the rest return fastjson objects.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.application.Application;
import com.drarenor.athena.athena_deployer_service.domain.form.Form;
import com.drarenor.athena.athena_deployer_service.domain.param.PageDesignData;

import java.util.List;

public interface PageDesignService {
    void schemaPublish(String userId, String appId, List<String> tenantIds, Form form, JSONObject page);

    /**
     * iamPublishWithoutTenantSid below has exactly this signature, and commonIamPublish drops only
     * the version. Callers pick the variant by method name alone.
     */
    void iamPublish(String extendName, Application application, List<Long> frontIds, List<JSONObject> mainPages, String version);

    void commonIamPublish(String extendName, Application application, List<Long> frontIds, List<JSONObject> mainPages);

    void iamPublishWithoutTenantSid(String extendName, Application application, List<Long> frontIds, List<JSONObject> mainPages, String version);

    /**
     * Takes the application id as a String rather than an Application. Returns one JSONObject.
     */
    JSONObject tbbPublish(String extendName, String applicationId, String appName, String baseName, List<JSONObject> mainPages);

    /**
     * Accepts PageDesignData pages and module names and returns one JSONObject list for the whole
     * batch.
     */
    List<JSONObject> kmPublish(Application applicationData, List<PageDesignData> pages, List<String> modules);

    void deleteSchema(String extendName, String applicationId, String schemaId);

    /**
     * The only model method with a baseName, kitId and extra JSONArray. deleteModel and
     * deleteAppModel below share a shorter, identical signature.
     */
    void publishModel(String extendName, String applicationId, JSONObject jc, String agentId, String baseName, String kitId,JSONArray jsonArray);

    void deleteModel(String extendName, String applicationId, JSONObject jc, String agentId);

    void deleteAppModel(String extendName, String applicationId, JSONObject jc, String agentId);
}
