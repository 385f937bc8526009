/*
 * Source of user identity: parses a token into user and tenant data, checks that an app exists,
 * lists production tenants for an app, initializes a tenant's service code and reads a team id.
 */
package com.drarenor.athena.service.user;

import com.drarenor.athena.dto.TenantInfo;
import com.drarenor.athena.http.iam.dto.AuthorizedTenantInfo;

import java.util.List;

/**
 * 用户身份来源（IAM）
 */
public interface UserAuthProvider {

    TenantInfo parseToken(String token);

    Boolean checkAppExist(String appCode, String token);

    List<AuthorizedTenantInfo> queryProdUserTenants(String token, String appCode);

    void tenantInitServiceCode(String tenantId);

    String getTenantTeamId(String token);
}
