/*
 * Request body naming only the rule whose schedules a call acts on.
 */
package com.drarenor.athena.schedulemanager.pojo.request;

import lombok.Data;

/**
 * 按规则处理排程
 */
@Data
public class ScheduleReq {

    private String ruleId;
}
