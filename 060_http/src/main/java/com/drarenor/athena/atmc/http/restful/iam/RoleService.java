/*
 * Contract for looking up the roles held by a user id, returned as RoleDTO entries.
 */
package com.drarenor.athena.atmc.http.restful.iam;

import com.drarenor.athena.atmc.http.restful.iam.model.RoleDTO;

import java.util.List;

/**
 * RoleService
 */
public interface RoleService {
    List<RoleDTO> queryUserRoles(String userId);
}
