/*
 * Bundles a batch policy addition with several application data records, tenant users and activity
 * JSON objects under one module id. Lombok supplies accessors, equality and chained setters. No
 * field has a default, so unset lists stay null.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.ApplicationData;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@Accessors(chain = true)
public class PolicyBatchAddParam {
    private List<ApplicationData> applicationDataList;
    private List<TenantUser> tenantUsers;
    private List<JSONObject> activityList;
    private String moduleId;

}
