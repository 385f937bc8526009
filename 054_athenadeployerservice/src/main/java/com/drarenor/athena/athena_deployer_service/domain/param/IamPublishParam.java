/*
 * Chainable IAM publish parameters: a tenant id, the Application (code, name, version), a list of
 * numeric tenant sids, activities as raw JSON objects and a module id.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.application.Application;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class IamPublishParam {

    private String tenantId;

    private Application application;

    private List<Long> tenantSids;

    private List<JSONObject> activityList;

    private String moduleId;
}
