/*
 * Parameters for authorising one assignment, given as JSON, for a list of tenant users within an
 * application, module and env, with the current user and a token. The user-list field is named
 * TenantUsers with a capital T, and its Lombok accessors are built from that name.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import com.drarenor.athena.athenadeployer.domain.TenantUser;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 对某个环节进行授权的参数
 */
@Data
@Accessors(chain = true)
public class IamAssignmentAuthorizeParam {
    private String env;
    private AthenaUser currentUser;
    /**
     * Starts as false rather than null, so it reads false unless a caller sets it.
     */
    private Boolean individual = false;
    /**
     * 当前登入者
     */
    private String token;
    /**
     * 需要授权的用户
     */
    private List<TenantUser> TenantUsers;
    /**
     * 需要授权的环节信息
     */
    private JSONObject assignment;
    /**
     * 应用名称
     */
    private String application;
    /**
     * 模块名称
     */
    private String moduleId;
    /**
     * 个人权限
     */
}
