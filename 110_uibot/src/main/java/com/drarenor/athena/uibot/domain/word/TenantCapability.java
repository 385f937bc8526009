/*
 * MyBatis-Plus entity for table tenant_capability, linking a tenant id to a capability code;
 * equals ignores the inherited audit columns.
 */
package com.drarenor.athena.uibot.domain.word;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 租户开通的能力场景
 */
@Data
@EqualsAndHashCode(callSuper = false)
@TableName("tenant_capability")
public class TenantCapability extends BaseEntity<TenantCapability> {
    private static final long serialVersionUID = 1248816910877631446L;
    @TableId private Long id;
    private String tenantId;
    private String scCode;
}
