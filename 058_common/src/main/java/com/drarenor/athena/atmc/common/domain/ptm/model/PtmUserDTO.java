/*
 * Tenant id and tenant name of a user.
 */
package com.drarenor.athena.atmc.common.domain.ptm.model;

import lombok.Data;

/**
 * PtmUserDTO
 */
@Data
public class PtmUserDTO {
    private String tenantId;
    private String tenantName;
}
