/*
 * MyBatis-Plus entity for table tenant_plan: a plan string tied to a tenant custom id, with an
 * enable status and create and modify dates.
 */
package com.drarenor.athena.atmc.multiTenant.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.time.LocalDateTime;

/**
 * TenantPlan
 */
@Data
@TableName("tenant_plan")
public class TenantPlan {
    private Long id;
    private String tenantCustomId;
    private String plan;
    private LocalDateTime createDate;
    private LocalDateTime modifyDate;
    private String enableStatus;
}
