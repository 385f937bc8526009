/*
 * Turns a token into an identity and looks up tenant data; any lookup may return null.
 */
package com.drarenor.athena.apimgmt.infra.auth;

import jakarta.annotation.Nullable;

public interface IApiMgmtIdentityService {

    @Nullable
    ApiMgmtIdentity parseToken(String token);

    @Nullable
    String getIntegrationToken(String tenantId);

    @Nullable String getTenantName(String tenantId);

}
