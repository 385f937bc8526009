/*
 * Lombok data holder that pairs an action id with its restriction value.
 */
package com.drarenor.athena.atmc.http.restful.audc.model;

import lombok.Data;

/**
 * ActionPermissionDTO
 */
@Data
public class ActionPermissionDTO {
    private String id;
    private String restriction;
}
