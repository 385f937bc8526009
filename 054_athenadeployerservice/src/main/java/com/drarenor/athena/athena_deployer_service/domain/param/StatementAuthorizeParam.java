/*
 * Carries what is needed to authorize statements for one application in one environment: the
 * activity configuration and the statements as JSON, the acting user and their token, and the
 * tenant users to publish to.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * With chained accessors, each setter returns this, so a whole parameter object can be filled in
 * one expression.
 */
@Data
@Accessors(chain = true)
public class StatementAuthorizeParam {

    /**
     * 当前应用
     */
    private String application;

    /**
     * ATHENA 的环境
     */
    private String env;

    /**
     * ATHENA 平台的activityConfig配置json
     */
    private JSONObject activityConfig;

    /**
     * 所有进行授权的statement
     */
    private JSONObject statement;

    /**
     * 当前租户用户
     */
    private AthenaUser currentUser;

    /**
     * 用户token
     */
    private String token;

    /**
     * 发布目标的用户
     */
    private List<com.drarenor.athena.athena_deployer_service.domain.TenantUser> tenantUsers;
}
