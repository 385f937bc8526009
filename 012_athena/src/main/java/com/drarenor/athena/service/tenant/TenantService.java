/*
 * Declares tenant lookups by customer token, by user id and by token, plus a lookup of a tenant's
 * version. Two lookups that return JSONObject are deprecated, and V2 methods next to them return
 * typed DTOs instead.
 */
package com.drarenor.athena.service.tenant;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.dto.TenantDetailDto;
import com.drarenor.athena.dto.TenantInfo;

import java.util.List;

public interface TenantService {

    List<TenantDetailDto> queryCustomerTenants(String token);

    @Deprecated
    List<JSONObject> queryUserTenants(String userId);

    List<TenantDetailDto> queryUserTenantsV2(String userId);

    String getTenantByToken(String token);

    @Deprecated
    JSONObject getTenantInfoByToken(String token);

    TenantInfo getTenantInfoByTokenV2(String token);

    String getTenantVersionByTenantId(String tenantName);
}
