/*
 * Lombok holder for a user's id and name plus the tenant's id, name and numeric sid.
 */
package com.drarenor.athena.dto;

import lombok.Data;

/**
 * 当前token解析出的用户及租户信息
 */
@Data
public class TenantInfo {

    private String id;

    private String name;

    private String tenantId;

    private String tenantName;

    private Long tenantSid;
}
