/*
 * Handover user lookup request carrying one app code.
 */
package com.drarenor.athena.atmc.handover.model;

import lombok.Data;

/**
 * GetHandoverUserReq
 */
@Data
public class GetHandoverUserReq {
    private String appCode;
}
