/*
 * Declares tenant queries for app authorization info, test-tenant status, an API virtual token and
 * an app user.
 */
package com.drarenor.athena.atmc.http.restful.iam;

import net.sf.json.JSONObject;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/**
 * TenantService
 */
public interface TenantService {
    JSONObject queryAppAuthInfo(AuthoredUser authoredUser, String appCode);
    Boolean isTest(String token, String tenantId);
    JSONObject queryApiVirtualToken(String tenantId);
    JSONObject queryAppUser(Long receiverSid, String token, String appCode);
}
