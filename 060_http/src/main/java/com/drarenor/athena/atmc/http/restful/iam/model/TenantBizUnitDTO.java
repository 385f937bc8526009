package com.drarenor.athena.atmc.http.restful.iam.model;

import lombok.Data;

/**
 * TenantBizUnitDTO
 */
@Data
public class TenantBizUnitDTO {
    /**
     * Primitive boolean, so it defaults to false when never set.
     */
    private boolean tenantHasOnlyOneBizUnit;
}
