/*
 * Parameters for adding IAM permissions for the tenant users of one application in one env: the
 * assignments to grant, a module id and a token.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import com.drarenor.athena.athenadeployer.domain.TenantUser;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.TenantUser;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 添加iam权限的参数
 */
@Data
@Accessors(chain = true)
public class IamAddPolicyParam {
    private String env;
    private String application;
    /**
     * Starts as false rather than null, so it reads false unless a caller sets it.
     */
    private Boolean individual = false;
    /**
    * 应用名称
    */
    /**
     * 需要授权的用户
     */
    private List<TenantUser> tenantUsers;
    /**
     * 环节列表
     */
    private List<JSONObject> assignmentList;
    /**
     * moduleId
     */
    private String moduleId;
    /**
     * token
     */
    private String token;

    /**
     * 个人权限
     */
}
