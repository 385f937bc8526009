/*
 * Message body naming an event type, a tenant id and an app code.
 */
package com.drarenor.athena.atmc.mq.dto;

import lombok.Data;

/**
 * AppExpireChangeDTO
 */
@Data
public class AppExpireChangeDTO {
    private String eventType;
    private String tenantId;
    private String appCode;
}
