/*
 * Wraps a list of AuthorityPolicy entries, with Lombok accessors.
 */
package com.drarenor.athena.auth.metadata.domain;

import java.util.List;

import lombok.Data;

/**
 * 角色的权限策略模板
 */
@Data
public class UserPermission {

    private List<AuthorityPolicy> permission;
}
