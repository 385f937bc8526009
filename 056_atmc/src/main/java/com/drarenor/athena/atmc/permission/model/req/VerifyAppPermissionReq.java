/*
 * Request to check one business item's app permission for a user, by type.
 */
package com.drarenor.athena.atmc.permission.model.req;

import lombok.Data;

/**
 * VerifyAppPermissionReq
 */
@Data
public class VerifyAppPermissionReq {
    private int type;
    private Long businessId;
    private String userId;
    private String businessCode;
}
