/*
 * Supplies the current user, token and tenant; AuthApiServiceImpl reads these three when checking
 * permissions.
 */
package com.drarenor.athena.auth.service;

public interface UserService {
    /**
     * 获取当前用户id
     */
    String getCurrentUser();

    /**
     * 获取当前用户Token
     */
    String getToken();

    /**
     * 获取当前租户
     */
    String getTenantId();

    Long getCurrentUserId();

}
