/*
 * One tenant entry. Every field uses a wrapper type, so a field missing from the JSON stays null,
 * not 0 or false.
 */
package com.drarenor.athena.http.dto;

import lombok.Data;

/**
 * 客户下的租户（/athena-deployer-service/tenant/allTenants 的一项）
 */
@Data
public class IamTenantCustomInfo {
    private Long sid;
    private String id;
    private String name;
    private String customerId;
    private Integer enterpriseType;
    private Boolean testTenant;
    private Boolean experience;
    private String teamId;
    private Boolean isv;
    private Integer isvApplyStatus;
}
