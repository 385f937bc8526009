/*
 * Relative REST paths for the cac v4 authorization and counting endpoints; braced names such as
 * {userId} are template variables for the caller to fill.
 */
package com.drarenor.athena.manager.cac.sdk;

/**
 * Interface fields are implicitly public static final, so each path is a compile-time constant;
 * one passes userId as a query parameter instead of a path segment.
 */
public interface CacConstant {
    //获取当前云应用的授权品项
    String AUTHORIZATIONS_CURRENT_USER_APPS="/api/cac/v4/authorizations/current/user/apps";

    //查询当前租户指定商品的授权容量
    String COUNTING_CURRENT_TENANT_GOODS_GOODS_CODE ="/api/cac/v4/counting/currenttenant/goods/{goodsCode}";

    //获取指定用户的授权品项
    String AUTHORIZATIONS_CURRENT_TENANT_USERS_USER_ID_GOODS_APP_CODE_BY_USER="/api/cac/v4/authorizations/currentTenant/users/{userId}/goods/{appCode}/byUser";

    //按userId获取当前云用户的授权品项
    String AUTHORIZATIONS_CURRENT_USER_APPS_BY_USER_ID="/api/cac/v4/authorizations/current/user/apps?userId={userId}";



}
