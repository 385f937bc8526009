/*
 * MyBatis-Plus entity for table tenant_plan_empower, holding only the empower plan string.
 */
package com.drarenor.athena.atmc.multiTenant.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * TenantPlanEmpower
 */
@Data
@TableName("tenant_plan_empower")
public class TenantPlanEmpower {
    private String empowerPlan;
}
