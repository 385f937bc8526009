/*
 * Holds a version-library sync publish request: app codes, a version, two tenant ids and tenant
 * users. Lombok generates the accessors.
 */
package com.drarenor.athena.athena_deployer_service.http.km.dto;

import com.drarenor.athena.athena_deployer_service.domain.TenantUser;

import java.util.List;

import lombok.Data;

/**
 * @description 版本库同步发布数据DTO
 **/
@Data
public class SyncPushDataDto {

    private List<String> appCodes;

    private String tenantId;

    private String currTenantId;

    private String version;

    private List<TenantUser> tenantUsers;

}
