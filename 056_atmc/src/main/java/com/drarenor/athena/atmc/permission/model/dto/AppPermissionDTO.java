/*
 * An app's code and name, with whether the user holds its permission.
 */
package com.drarenor.athena.atmc.permission.model.dto;

import lombok.Data;

/**
 * AppPermissionDTO
 */
@Data
public class AppPermissionDTO {
    private String appCode;
    private String appName;
    private Boolean hasAppPermission;
}
