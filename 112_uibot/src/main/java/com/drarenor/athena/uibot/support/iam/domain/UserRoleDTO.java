/*
 * Holds a user id together with that user's list of roles.
 */
package com.drarenor.athena.uibot.support.iam.domain;

import java.util.List;

import lombok.Data;

/**
 * 用户及其角色
 */
@Data
public class UserRoleDTO {
    private String userId;
    private List<RoleDTO> roles;
}
