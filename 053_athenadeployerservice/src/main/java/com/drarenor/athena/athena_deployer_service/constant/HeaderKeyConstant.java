package com.drarenor.athena.athena_deployer_service.constant;

/**
 * Http头中使用的key
 */
public interface HeaderKeyConstant {
    /**
     * IAM 应用Token
     */
    String APP_TOKEN = "digi-middleware-auth-app";

    /**
     * IAM 用户Token
     */
    String IAM_TOKEN = "digi-middleware-auth-user";
}
