/*
 * Row shape for schedule_define, filled by BeanPropertyRowMapper through the no-args constructor
 * and setters. valid is a primitive int and is 0 unless set.
 */
package com.drarenor.athena.schedulemanager.repository.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 排程实例与规则的关系 (table schedule_define)
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ScheduleDetailModel {

    private String instanceId;

    private String ruleId;

    private String tenantId;

    private String actionId;

    private String triggers;

    private String caller;

    private int valid;
}
