/*
 * Common body of schedule requests: an id and a tenant.
 */
package com.drarenor.athena.cdme.service.client.request;

import com.drarenor.athena.cdme.pojo.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 排程请求的公共部分: 规则与租户
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class ScheduleBaseRequest extends BaseEntity {

    /**
     * ScheduleClient puts the schedule job id (the trigger id) here, not the rule id.
     */
    private String ruleId;

    private String tenantId;

    public ScheduleBaseRequest(String ruleId, String tenantId) {
        this.ruleId = ruleId;
        this.tenantId = tenantId;
    }
}
