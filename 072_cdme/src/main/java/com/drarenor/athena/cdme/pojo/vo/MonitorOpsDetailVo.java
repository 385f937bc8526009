/*
 * Flat view for the ops detail query. MonitorOpsVoConverter fills it and sets lastMonitorTime from
 * the trigger instance when one exists, otherwise from the trigger.
 */
package com.drarenor.athena.cdme.pojo.vo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 运维查询的规则明细: 规则、排程规则、增量的运营单元与上次侦测时间、最近侦测记录时间、排程实例状态
 */
@Data
public class MonitorOpsDetailVo {

    private MonitorOpsRuleVo rule;

    private String triggerParam;

    private String insEocCompanyId;

    private String insEocSiteId;

    private LocalDateTime lastMonitorTime;

    private LocalDateTime lastRecordTime;

    private String scheduleInstanceStatus;
}
