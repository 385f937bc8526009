/*
 * Declares tenant-scoped role lookups: a user's roles, one role by id, and a super-admin check.
 */
package com.drarenor.athena.uibot.support.iam;

import com.drarenor.athena.uibot.support.iam.domain.RoleDTO;

import java.util.List;

public interface RoleService {
    List<RoleDTO> queryUserRoles(String tenantId, String userId);

    RoleDTO query(String tenantId, String roleId);

    Boolean judgeSuperAdmin(String tenantId, String userId);

}
