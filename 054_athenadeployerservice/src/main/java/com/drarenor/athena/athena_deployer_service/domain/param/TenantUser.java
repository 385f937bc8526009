/*
 * Pairs one tenant id with a list of that tenant's user ids.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TenantUser {
    private String tenantId;
    private List<String> userIdList;
}
