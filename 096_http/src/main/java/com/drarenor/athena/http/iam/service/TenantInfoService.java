package com.drarenor.athena.http.iam.service;

import com.drarenor.athena.http.iam.dto.TenantInfoDto;

import java.util.Collection;
import java.util.Map;

/**
 * Tenant info
 */
public interface TenantInfoService {

    /**
     * Get TenantInfoDto for display
     * @param tenantId tenant id
     * @return TenantInfoDto
     */
    TenantInfoDto getTenantInfoWithCache(String tenantId);

    /**
     * Get TenantInfoDto for display
     * @param tenantId tenant id
     * @return TenantInfoDto
     */
    TenantInfoDto getTenantInfoDto(String tenantId);

    /**
     * Get TenantInfoDto for display
     * @param tenantIdSet set of tenant id
     * @return map, key: tenantId, value: TenantInfoDto
     */
    Map<String, TenantInfoDto> getTenantInfoWithCache(Collection<String> tenantIdSet);

    /**
     * Get TenantInfoDto for display
     * @param tenantIdSet set of tenant id
     * @return map, key: tenantId, value: TenantInfoDto
     */
    Map<String, TenantInfoDto> getTenantInfoDto(Collection<String> tenantIdSet);

}
