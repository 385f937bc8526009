/*
 * Fetches a tenant user's info, optionally with an access token, and a tenant's real-time token.
 */
package com.drarenor.athena.adt.domain.iam;

import com.drarenor.athena.adt.domain.dto.iam.AthenaUserDto;

public interface AdtIAMAService {
    AthenaUserDto getUserInfoByUserId(String tenantId, String userId, boolean calculateAccessToken);

    String getRealTimeTenantToken(String tenantId);
}
