/*
 * Request body that pairs one tenantId with the rule schedule updates to apply under it.
 */
package com.drarenor.athena.schedulemanager.pojo.request;

import java.util.List;

import lombok.Data;

/**
 * 批量创建一个租户下多个规则的排程
 */
@Data
public class BatchScheduleReq {

    private String tenantId;

    private List<ScheduleUpdateReq> ruleList;
}
