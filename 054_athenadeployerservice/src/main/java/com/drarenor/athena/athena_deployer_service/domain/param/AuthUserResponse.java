/*
 * Pairs one application record with one tenant user and an authMsg string.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.drarenor.athena.athena_deployer_service.domain.ApplicationData;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;

import lombok.Data;

@Data
public class AuthUserResponse {
    /**
     * Holds single entries, unlike the lists in AuthUserParam.
     */
    private ApplicationData applicationData;
    private TenantUser tenantUser;
    private String authMsg;
}
