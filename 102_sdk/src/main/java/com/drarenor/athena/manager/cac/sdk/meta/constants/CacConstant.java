/*
 * Relative CAC v4 endpoint paths, with brace placeholders that callers must supply values for.
 */
package com.drarenor.athena.manager.cac.sdk.meta.constants;

public interface CacConstant {

    /**
     * {goodsCode} must be filled in by the caller before sending.
     */
    String COUNTING_CURRENT_TENANT_GOODS_GOODS_CODE = "/api/cac/v4/counting/currenttenant/goods/{goodsCode}";

    /**
     * 获得用户在当前租户中对指定应用的授权
     */
    String AUTHORIZATIONS_CURRENT_TENANT_USERS_USER_ID_GOODS_APP_CODE_BY_USER = "/api/cac/v4/authorizations/currentTenant/users/{userId}/goods/{appCode}/byUser";
    /**
     * 获得当前用户被授权的应用列表
     */
    String AUTHORIZATIONS_CURRENT_USER_APPS = "/api/cac/v4/authorizations/current/user/apps";

    /**
     * Here the user id travels as a query parameter rather than a path segment.
     */
    String AUTHORIZATIONS_CURRENT_USER_APPS_BY_USER_ID = "/api/cac/v4/authorizations/current/user/apps?userId={userId}";
}
