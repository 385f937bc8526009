/*
 * Gathers application, tenant, env, version, token and fastjson assignment data into one parameter
 * object whose Lombok setters chain.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class GmcUpdateParam {
    private String application;
    private List<JSONObject> assignmentList;
    private JSONObject appJson;
    private String token;

    private String env;

    private String tenantId;

    private String version;

    /**
     * Boxed Boolean, so it may be null as well as true or false.
     */
    private Boolean needButtonAuth;

    private JSONObject needDelAuthKeyAssignMap;
}
