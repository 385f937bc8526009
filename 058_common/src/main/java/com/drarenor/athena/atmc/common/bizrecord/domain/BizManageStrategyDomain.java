/*
 * Domain object that holds only a tenant id.
 */
package com.drarenor.athena.atmc.common.bizrecord.domain;

import lombok.Data;

/**
 * BizManageStrategyDomain
 */
@Data
public class BizManageStrategyDomain {
    private String tenantId;
}
