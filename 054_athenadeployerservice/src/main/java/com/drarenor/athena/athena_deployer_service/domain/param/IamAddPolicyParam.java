/*
 * Holds the inputs for adding IAM policies for one application (tenant users, assignment JSON
 * objects, module id and token), with Lombok accessors whose setters return the object for
 * chaining.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@Accessors(chain = true)
public class IamAddPolicyParam {
    private String application;
    private List<TenantUser> tenantUsers;
    private List<JSONObject> assignmentList;
    private String moduleId;
    private String token;
    /**
     * Defaults to false, so an unset flag reads false rather than null.
     */
    private Boolean individual=false;
}
