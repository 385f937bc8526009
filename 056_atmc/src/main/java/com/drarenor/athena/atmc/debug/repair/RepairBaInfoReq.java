/*
 * Request fields for a repair: activityCode, tenantId and bkInfo strings.
 */
package com.drarenor.athena.atmc.debug.repair;

import lombok.Data;

/**
 * RepairBaInfoReq
 */
@Data
public class RepairBaInfoReq {
    private String activityCode;
    private String tenantId;
    private String bkInfo;
}
