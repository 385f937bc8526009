/*
 * Holds a tenant's key, name and tenant number, with Lombok accessors and both constructors.
 */
package com.drarenor.athena.semc.proxy.iam.service.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes tenantSid, tenantName, tenantId in that order.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TenantInfoDTO {
    /**
     * 数据主键编号
     */
    private String tenantSid;
    /**
     * 组织名称
     */
    private String tenantName;
    /**
     * 租戶編號
     */
    private String tenantId;
}
