/*
 * Serializable Lombok data holder for a tenant's customization settings. Unlike the detail
 * entity's customId, customIds is a single string.
 */
package com.drarenor.athena.atmc.multiTenant.model;

import lombok.Data;

import java.io.Serializable;

/**
 * 多租户 定制化项目
 */
@Data
public class TenantCustomDto implements Serializable {
    private Long id;

    /**
     * 统一编号
     */
    private String unifyNumber;

    /**
     * 租户ID
     */
    private String tenantId;
    /**
     * 租户名称
     */
    private String tenantName;
    /**
     * customId
     */
    private String customIds;
    /**
     * 配置类型
     */
    private int customType;

}
