/*
 * Pairs one application data entry and one tenant user with an authMsg string; Lombok's setters
 * here return void.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.drarenor.athena.athena_deployer_service.domain.ApplicationData;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;

import lombok.Data;

@Data
public class AuthUserResponse{

    private ApplicationData applicationData;

    private TenantUser tenantUser;

    private String authMsg;
}
