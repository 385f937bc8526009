/*
 * Row shape for schedule_log. Create and execute times are kept as preformatted strings, and
 * status and callType as ints that are 0 unless set.
 */
package com.drarenor.athena.schedulemanager.repository.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 排程执行日志 (table schedule_log)
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ScheduleLogModel {

    private String scheduleId;

    private String createTime;

    private String executeTime;

    private int status;

    private String caller;

    private int callType;
}
