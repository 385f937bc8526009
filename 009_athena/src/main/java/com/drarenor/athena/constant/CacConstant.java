/*
 * Holds authorization service paths. Some use named {tenantId}-style variables, filled by a URI
 * template, while judgeGoodCodeByUser and judgeGoodCodeByTenant use %s slots filled in order with
 * String.format (user or tenant first, goods code second).
 */
package com.drarenor.athena.constant;

public interface CacConstant {

     /**
     * 是否有商品权限
     */
    String goodsHasAuth = "/api/cac/v4/authorizations/tenants/{tenantId}/users/{userId}/goods/{goodsCode}";

    /**
     * 申请开通用户授权
     */
    String addGoodsAuth = "/api/cac/v4/counting/user/add/bycurrenttenant";

    /**
     * 获得'租户-应用'关系对
     */
    String CacGoodOfTenant = "/api/cac/v4/authorizations/tenants/goods/{goodsCode}";

    /**
     * 查询租户应用商品
     */
    String queryApplications = "/api/cac/v4/authorizations/current/user/apps";

    /**
     * 判断有无该应用权限   当前租户，当前用户判断该应用是否有开通，自定义应用传false
     */
    String judgeGoodCodeByUser = "/api/cac/v4/authorizations/currentTenant/users/%s/goods/%s/byUser";


    /**
     * 判断当前租户是否安装该应用,自定义应用传false
     */
    String judgeGoodCodeByTenant = "/api/cac/v4/authorizations/tenants/%s/goods/%s";

    /**
     * 取得租户开通的商品模组
     * 应用下获得租户开通的商品模组
     */
    String getAuthModules = "/api/cac/v4/authorizations/currentTenant/goods/{goodsCode}/modules";
}
