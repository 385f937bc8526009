/*
 * Bundles one update call's inputs: application, changed role assignments as JSON, application
 * JSON, tenant token, env, tenant id, version, a button-permission switch and a map of permissions
 * to remove.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;


import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class GmcUpdateParam {
    private String application;
    /**
     * 应用
     */
    /**
     * 变更的角色 json
     */
    private List<JSONObject> assignmentList;
    /**
     * 应用json
     */
    private JSONObject appJson;
    /**
     * 租户 token
     */
    private String token;
    /**
     * 租户环境
     */
    private String env;
    /**
     * 租户id
     */
    private String tenantId;
    /**
     * 版本号
     */
    private String version;
    /**
     * 是否需要按钮权限
     */
    private Boolean needButtonAuth;
    /**
     * key为应用code，
     * value为map（key为角色code，value为角色下有需要移除的权限list）
     */
    private JSONObject needDelAuthKeyAssignMap;
}
