/*
 * Holds a tenant id and whether the current user exists there; setters return this for chaining.
 */
package com.drarenor.athena.athenadeployer.dto.deployer;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CurrentUserExistInTenantResp {
    private String tenantId;
    private Boolean existUser;
}
