/*
 * Role record with a string id, a name and a numeric sid.
 */
package com.drarenor.athena.uibot.support.iam.domain;

import lombok.Data;

/**
 * IAM 角色
 */
@Data
public class RoleDTO {
    private String id;
    private String name;
    private Long sid;
}
