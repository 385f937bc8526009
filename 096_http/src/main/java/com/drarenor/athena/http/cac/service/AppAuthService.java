package com.drarenor.athena.http.cac.service;

import java.util.Set;

/**
 * Implementations return the app codes a user is authorized for within one tenant.
 */
public interface AppAuthService {

    /**
     * 查询租户下用户已授权的应用清单（应用代码集合）
     *
     * @param appToken 应用标识Token
     * @param token   登入的token
     * @param tenantId  租户ID
     * @param iamUserId IAM用户ID
     * @return 已授权应用的 code 集合
     */
    Set<String> findAuthAppCodes(String appToken,String token, String tenantId, String iamUserId);
}
