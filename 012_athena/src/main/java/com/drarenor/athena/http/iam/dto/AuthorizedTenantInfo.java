/*
 * Binds one entry of IAM's authorized-tenant list. sid is the numeric key that the token refresh
 * takes, and id is the string matched when switching tenants. Lombok generates the accessors.
 */
package com.drarenor.athena.http.iam.dto;

import lombok.Data;

/**
 * IAM 返回的用户已授权租户
 */
@Data
public class AuthorizedTenantInfo {

    private Long sid;
    private String id;
    private String name;
    private String customerId;
    private String potentialCustomerId;
    private Integer confirm;
    private Integer enterpriseType;
    private Boolean testTenant;
    private Boolean experience;
    private String teamId;
    private String defaultLanguage;
    private Boolean isv;
    private Integer isvApplyStatus;
    private String status;
    private String imageUrl;
    private Integer isDefault;
}
