/*
 * Lists relative IAM API paths, all under /api/iam/v2, to be joined onto a base address.
 */
package com.drarenor.athena.athena_deployer_service.constant;

/**
 * 统一权限API路径
 */
public interface IamApiConstant {
    String singlePublish = "/api/iam/v2/app/action/update";

    /**
     * 当前租户信息
     */
    String CUSTOM_ID = "/api/iam/v2/tenant/current";

    String IAM_CREATE_MODULE = "/api/iam/v2/dev/app/module";

    /**
     * IAM_SYS_TREE and queryAppWholeInfo hold the same path.
     */
    String IAM_SYS_TREE = "/api/iam/v2/sys/tree";

    /**
     * {sid} is a placeholder in the path template that must be filled in before a request can be
     * sent.
     */
    String getDevAppModuleAndAction = "/api/iam/v2/dev/app/{sid}/module";

    String getTenantTeamId = "/api/iam/v2/tenant/dev/current/info";

    /**
     * 获取应用的整体（模块、动作、占板）信息
     */
    String queryAppWholeInfo = "/api/iam/v2/sys/tree";

    /**
     * 获取应用的公开（对外提供服务，非私有）的actionEnum
     */
    String queryAppPublicActions = "/api/iam/v2/app/action/public";

    /**
     * 获取指定appId的动作属性
     */
    String queryAppActionAttribute = "/api/iam/v2/app";
}
