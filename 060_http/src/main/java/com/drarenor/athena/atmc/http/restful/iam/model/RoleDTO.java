package com.drarenor.athena.atmc.http.restful.iam.model;

import lombok.Data;

/**
 * RoleDTO
 */
@Data
public class RoleDTO {
    /**
     * Only the role id is carried by this model.
     */
    private String id;
}
