/*
 * Carries an application-expiry message: tenant, application code and event type.
 */
package com.drarenor.athena.cdme.pojo.dto;

import lombok.Data;

/**
 * 应用到期消息: 租户、应用与事件 (expire, clean ...)
 */
@Data
public class ExpireRuleDto {

    private String tenantId;

    private String appCode;

    private String eventType;
}
