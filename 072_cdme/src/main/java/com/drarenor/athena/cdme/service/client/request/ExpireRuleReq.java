/*
 * Query for the detection rules of an application that has expired, by tenant, app code and event
 * type.
 */
package com.drarenor.athena.cdme.service.client.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 查询到期应用的侦测规则
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExpireRuleReq {

    private String tenantId;

    private String appCode;

    private String eventType;
}
