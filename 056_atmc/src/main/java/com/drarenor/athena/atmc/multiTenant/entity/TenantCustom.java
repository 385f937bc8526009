/*
 * MyBatis-Plus entity for rows of table tenant_custom, linking a tenant id to a custom tenant's
 * id, name, sid and key, plus a unify number.
 */
package com.drarenor.athena.atmc.multiTenant.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.time.LocalDateTime;

/**
 * TenantCustom
 */
@Data
@TableName("tenant_custom")
public class TenantCustom {
    private Long id;
    private String selfTenantId;
    private String unifyNumber;
    private String customTenantId;
    private LocalDateTime createDate;
    private String customTenantName;
    private String customTenantSid;
    private String customTenantKey;
}
