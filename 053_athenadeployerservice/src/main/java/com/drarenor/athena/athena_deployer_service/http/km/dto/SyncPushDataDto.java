/*
 * Lombok data bean pairing app codes with tenant ids, a version string and TenantUser entries.
 */
package com.drarenor.athena.athena_deployer_service.http.km.dto;

import com.drarenor.athena.athena_deployer_service.domain.TenantUser;

import java.util.List;

import lombok.Data;

@Data
public class SyncPushDataDto {
    /**
     * Unlike the other DTOs' lists, this one stays null until set.
     */
    private List<String> appCodes;
    private String tenantId;
    private String currTenantId;
    private String version;
    private List<TenantUser> tenantUsers;
}
