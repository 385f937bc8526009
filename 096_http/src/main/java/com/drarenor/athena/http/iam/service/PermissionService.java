package com.drarenor.athena.http.iam.service;

import com.drarenor.athena.http.iam.dto.ActionPermissionInfoResDto;

import java.util.List;

/**
 * Permission querying operations
 */
public interface PermissionService {

    /**
     * Get permission list of User
     * @param requestId request id
     * @param appToken app token
     * @param tenantId current tenant id
     * @param userId current user id
     * @return list of ActionPermissionInfoResDto
     */
    List<ActionPermissionInfoResDto> findPermissionByUserId(String requestId, String appToken, String tenantId, String userId);

}
