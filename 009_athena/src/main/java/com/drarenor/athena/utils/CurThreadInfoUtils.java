/*
 * Static per-thread store for request values such as the token, router and branch keys, tenant
 * info and locale, each kept in its own ThreadLocal. Code sets values early in a request, reads
 * them anywhere on the same thread, and removes them at the end. Values set on one thread are not
 * seen by other threads, including pool threads a request hands work to.
 */
package com.drarenor.athena.utils;

import com.drarenor.athena.dto.TenantInfo;

/**
 * 当前线程的请求信息，请求结束时需调用对应的remove方法
 */
public class CurThreadInfoUtils {

    /**
     * None of these ThreadLocals has an initial value, so a getter returns null on any thread
     * where nothing was set.
     */
    private static final ThreadLocal<String> TOKEN = new ThreadLocal<>();
    private static final ThreadLocal<String> ROUTER_KEY = new ThreadLocal<>();
    private static final ThreadLocal<String> BRANCH_KEY = new ThreadLocal<>();
    private static final ThreadLocal<String> TEMPLATE_ID = new ThreadLocal<>();
    private static final ThreadLocal<String> ADP_VERSION = new ThreadLocal<>();
    private static final ThreadLocal<String> ADP_STATUS = new ThreadLocal<>();
    private static final ThreadLocal<String> PLATFORM_SOURCE = new ThreadLocal<>();
    private static final ThreadLocal<String> ATDP_UNIQUE_ID = new ThreadLocal<>();
    private static final ThreadLocal<String> TENANT_PROCESS_ID = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> INDIVIDUAL_CASE = new ThreadLocal<>();
    private static final ThreadLocal<String> INDIVIDUAL_CASE_APP_CODE = new ThreadLocal<>();
    private static final ThreadLocal<TenantInfo> CUR_TOKEN_TENANT = new ThreadLocal<>();
    private static final ThreadLocal<String> LOCALE = new ThreadLocal<>();

    public static String getToken() {
        return TOKEN.get();
    }

    public static void setToken(String value) {
        TOKEN.set(value);
    }

    /**
     * remove drops the thread's entry entirely, so a pooled thread does not carry one request's
     * token into the next.
     */
    public static void removeToken() {
        TOKEN.remove();
    }

    public static String getRouterKey() {
        return ROUTER_KEY.get();
    }

    public static void setRouterKey(String value) {
        ROUTER_KEY.set(value);
    }

    public static void removeRouterKey() {
        ROUTER_KEY.remove();
    }

    public static String getBranchKey() {
        return BRANCH_KEY.get();
    }

    public static void setBranchKey(String value) {
        BRANCH_KEY.set(value);
    }

    public static void removeBranchKey() {
        BRANCH_KEY.remove();
    }

    public static String getTemplateId() {
        return TEMPLATE_ID.get();
    }

    public static void removeTemplateId() {
        TEMPLATE_ID.remove();
    }

    public static String getAdpVersion() {
        return ADP_VERSION.get();
    }

    public static void removeAdpVersion() {
        ADP_VERSION.remove();
    }

    public static String getAdpStatus() {
        return ADP_STATUS.get();
    }

    public static void removeAdpStatus() {
        ADP_STATUS.remove();
    }

    public static String getPlatformSource() {
        return PLATFORM_SOURCE.get();
    }

    public static void removePlatformSource() {
        PLATFORM_SOURCE.remove();
    }

    public static String getAtdpUniqueId() {
        return ATDP_UNIQUE_ID.get();
    }

    public static void removeAtdpUniqueId() {
        ATDP_UNIQUE_ID.remove();
    }

    public static String getTenantProcessId() {
        return TENANT_PROCESS_ID.get();
    }

    public static Boolean getIndividualCase() {
        return INDIVIDUAL_CASE.get();
    }

    /**
     * The flag is a Boolean, so an unset value reads as null rather than false; check for null
     * before unboxing.
     */
    public static void setIndividualCase(Boolean individualCase) {
        INDIVIDUAL_CASE.set(individualCase);
    }

    public static void removeIndividualCase() {
        INDIVIDUAL_CASE.remove();
    }

    public static void removeIndividualCaseAppCode() {
        INDIVIDUAL_CASE_APP_CODE.remove();
    }

    public static TenantInfo getCurTokenTenant() {
        return CUR_TOKEN_TENANT.get();
    }

    /**
     * Stores the reference as given, so later changes to the TenantInfo show through
     * getCurTokenTenant.
     */
    public static void setCurTokenTenant(TenantInfo value) {
        CUR_TOKEN_TENANT.set(value);
    }

    public static void removeCurTokenTenant() {
        CUR_TOKEN_TENANT.remove();
    }

    public static String getLocale() {
        return LOCALE.get();
    }

    public static void removeLocale() {
        LOCALE.remove();
    }

    /**
     * Clears only the two individual-case values; the token, tenant and other entries need their
     * own remove calls.
     */
    public static void removeIndividualAll() {
        INDIVIDUAL_CASE.remove();
        INDIVIDUAL_CASE_APP_CODE.remove();
    }
}
