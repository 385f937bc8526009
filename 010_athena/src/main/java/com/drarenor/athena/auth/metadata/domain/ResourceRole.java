/*
 * Holds one user's role on a resource, with the user's display data and status. Setters return the
 * object so calls can be chained; isTenantSuper can be null, while creator defaults to false.
 */
package com.drarenor.athena.auth.metadata.domain;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 用户在资源（租户、应用）上的角色，存于 resourceRole 集合
 */
@Data
@Accessors(chain = true)
public class ResourceRole {

    private String userId;

    private String userName;

    private String userPhoto;

    private String role;

    private String status;

    private String resourceId;

    private String resourceType;

    private String description;

    private Boolean isTenantSuper;

    private boolean creator;
}
