/*
 * Chainable Lombok input for one permission action: user, role, application, assignment, status
 * and description; each setter returns this.
 */
package com.drarenor.athena.auth.domain;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 授权、申请、审核、移除权限的入参
 */
@Data
@Accessors(chain = true)
public class GrantAuthParam {
    private String userId;
    private String role;
    private String application;
    private String assignment;
    private String status;
    private String description;
}
