/*
 * Publish parameters for one application and env: the current user, app token, user token, target
 * tenant users and the page design JSON. The user list is declared with its fully qualified
 * TenantUser type under the field name TenantUsers.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import com.drarenor.athena.athenadeployer.domain.TenantUser;


import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 低代码发布参数
 */
@Data
@Accessors(chain = true)
public class LcdpPublishParam {
    private AthenaUser currentUser;

    /**
     * 当前操作租户
     */

    /**
     * 应用向中台注册时的apptoken
     */
    private String appToken;


    /**
     * 用户token
     */
    private String token;

    /**
     * 发布目标的用户
     */
    private List<com.drarenor.athena.athenadeployer.domain.TenantUser> TenantUsers;

    /**
     * 允许操作的定制页面
     */
    private JSONObject pageDesign;

    /**
     * 当前应用
     */
    private String application;

    /**
     * 当前环境
     */
    private String env;
}
