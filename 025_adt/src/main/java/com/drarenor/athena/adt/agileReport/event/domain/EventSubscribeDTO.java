/*
 * JSON shape of an incoming event message (event, tenant and user ids plus body and extension
 * maps), parsed by the report event services.
 */
package com.drarenor.athena.adt.agileReport.event.domain;

import java.util.Map;

import lombok.Data;

/**
 * 订阅事件: msgExt 带快照(snapshotId)、解题步骤(solutionStep)、图表类型(showType)与过滤分析
 */
@Data
public class EventSubscribeDTO {

    private String eventId;

    private String tenantId;

    private String userId;

    private Map<String, Object> msgBody;

    private Map<String, Object> msgExt;
}
