/*
 * Exposes the current request's token, identity, user, tenant, team, locale and router key, plus
 * request and response header maps; the scalar getters may return null, while getUserInfo wraps
 * the identity in an Optional instead.
 */
package com.drarenor.athena.apimgmt.infra.context;

import com.drarenor.athena.apimgmt.infra.auth.ApiMgmtIdentity;

import jakarta.annotation.Nullable;

import java.util.Map;
import java.util.Optional;

public interface IApiMgmtServiceContext {

    @Nullable
    String getToken() ;
    Optional<ApiMgmtIdentity> getUserInfo();

    @Nullable
    String getUserId();

    @Nullable
    String getUserName();

    @Nullable
    String getTenantId();

    @Nullable
    String getTeamId();

    @Nullable
    String getTeamType();

    @Nullable
    String getLocale();

    /**
     * 获取上游路由key标识
     */
    @Nullable
    String getRouterKey();

    Map<String, Object> getRequestHeader() ;

    Map<String, Object> getResponseHeader() ;

}
