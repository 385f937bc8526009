/*
 * Gathers what a statement authorization check needs: the target application and env, activity
 * configs and statements as JSON objects, the current user, a token and the participating tenant
 * users.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.TenantUser;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * @Description 鉴权参数
 **/
@Data
@Accessors(chain = true)
public class StatementAuthorizeParam {
    /**
     * 微服务名称
     */
    private String application;
    /**
     * 微服务版本
     */
    private String env;
    /**
     * 鉴权配置
     */
    private List<JSONObject> activityConfigList;
    /**
     * sql bindParam executableStatementList
     */
    private List<JSONObject> statementList;
    /**
     * 当前执行用户信息
     */
    private AthenaUser currentUser;
    private String token;
    /**
     * 参与执行的用户信息
     */
    private List<TenantUser> tenantUsers;
}
