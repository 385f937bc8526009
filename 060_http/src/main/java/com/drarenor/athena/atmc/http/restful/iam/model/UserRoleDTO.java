package com.drarenor.athena.atmc.http.restful.iam.model;

import java.util.List;

import lombok.Data;

/**
 * 用户及其角色
 */
@Data
public class UserRoleDTO {
    private String id;
    /**
     * May be null; queryUserRoles turns a null list into an empty one.
     */
    private List<RoleDTO> roles;
}
