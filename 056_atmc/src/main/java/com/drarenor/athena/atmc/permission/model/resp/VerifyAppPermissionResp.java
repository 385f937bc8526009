/*
 * Result of an app permission check for one business id, with the app's code and name.
 */
package com.drarenor.athena.atmc.permission.model.resp;

import lombok.Data;

/**
 * VerifyAppPermissionResp
 */
@Data
public class VerifyAppPermissionResp {
    private Boolean hasAppPermission;
    private Long businessId;
    private String appCode;
    private String appName;
}
