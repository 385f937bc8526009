/*
 * Keeps one LoginInfo per thread. Reading it creates and stores a default whose only set field is
 * the tenant id "default_tenant", so getLoginInfo never returns null. clear has to run when a
 * pooled thread finishes a task, otherwise the next task on that thread sees the old values.
 */
package com.drarenor.athena.agiledataquery.utils;

import lombok.Data;

/**
 * 获取数据映射过滤器
 */
public class DataMapFilter {
    private static final ThreadLocal<LoginInfo> loginInfoHolder = new ThreadLocal<LoginInfo>();

    @Data
    public static class LoginInfo {
        /**
         * 用户令牌（用于身份验证和授权）
         */
        private String token;

        /**
         * 用户本地化设置（如语言、地区信息）
         */
        private String locale;

        /**
         * 路由密钥（用于请求路由）
         */
        private String routerKey;

        /**
         * 设计器标识（用于设计相关操作）
         */
        private String designer;

        /**
         * 租户ID（多租户系统中的租户标识）
         */
        private String tenantId;

        /**
         * 应用标识（用于标识具体应用）
         */
        private String application;
    }

    /**
     * 获取登录信息
     * 如果当前线程没有登录信息，则创建默认的登录信息
     */
    public static LoginInfo getLoginInfo() {
        LoginInfo loginInfo = loginInfoHolder.get();
        // The default is stored, so later calls on the same thread return this same object, and
        // changes made through its setters persist.
        if (loginInfo == null) {
            loginInfo = new LoginInfo();
            loginInfo.setTenantId("default_tenant");
            loginInfoHolder.set(loginInfo);
        }
        return loginInfo;
    }

    /**
     * 设置登录信息
     */
    public static void setLoginInfo(LoginInfo loginInfo) {
        // Storing null leaves no usable value: the next getLoginInfo builds a fresh default.
        loginInfoHolder.set(loginInfo);
    }
    
    /**
     * 清理当前线程的登录信息
     */
    public static void clear() {
        loginInfoHolder.remove();
    }
}
