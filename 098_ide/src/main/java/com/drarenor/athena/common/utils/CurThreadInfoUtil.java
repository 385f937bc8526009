/*
 * Keeps the token, tenant, application and asset-registration flag in ThreadLocals. Each thread
 * sees only the values it set itself, so code on another thread, such as a pool task, sees none of
 * them.
 */
package com.drarenor.athena.common.utils;

/**
 * 当前线程的请求信息：用户token、租户、应用，以及本次调用是否注册资产
 */
public class CurThreadInfoUtil {

    private static final ThreadLocal<String> TOKEN = new ThreadLocal<>();
    private static final ThreadLocal<String> TENANT_ID = new ThreadLocal<>();
    private static final ThreadLocal<String> APPLICATION = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> NEED_REGISTER_ASSET = new ThreadLocal<>();

    private CurThreadInfoUtil() {
    }

    public static String getToken() {
        return TOKEN.get();
    }

    public static void setToken(String token) {
        TOKEN.set(token);
    }

    public static String getTenantId() {
        return TENANT_ID.get();
    }

    public static void setTenantId(String tenantId) {
        TENANT_ID.set(tenantId);
    }

    public static String getApplication() {
        return APPLICATION.get();
    }

    public static void setApplication(String application) {
        APPLICATION.set(application);
    }

    /**
     * 未设置时默认注册
     */
    public static boolean getNeedRegisterAsset() {
        // Only an explicit FALSE gives false; unset (null) and TRUE both give true, so
        // setNeedRegisterAsset(null) acts like never setting the flag.
        return !Boolean.FALSE.equals(NEED_REGISTER_ASSET.get());
    }

    public static void setNeedRegisterAsset(Boolean needRegisterAsset) {
        NEED_REGISTER_ASSET.set(needRegisterAsset);
    }

    /**
     * Pooled threads keep ThreadLocal values between requests, so call this when a request ends,
     * or the next request on that thread inherits them.
     */
    public static void clear() {
        TOKEN.remove();
        TENANT_ID.remove();
        APPLICATION.remove();
        NEED_REGISTER_ASSET.remove();
    }
}
