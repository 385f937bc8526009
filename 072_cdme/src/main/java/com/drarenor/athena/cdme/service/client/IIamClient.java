/*
 * Contract for tenant and token lookups: test-tenant check, token-to-tenant matching, login
 * response, default locale and integration data.
 */
package com.drarenor.athena.cdme.service.client;

import com.alibaba.fastjson.JSONObject;

public interface IIamClient {

    boolean isTest(String tenantId);

    boolean isTenantIdMatchByToken(String token);

    JSONObject getLoginResponse(String token);

    String getDefaultLocale();

    JSONObject getIntegration(String tenantSid);

    JSONObject getTenantId(String token);
}
