/*
 * Writes one schedule_log row per call and offers no read or update.
 */
package com.drarenor.athena.schedulemanager.repository.dao;

import com.drarenor.athena.schedulemanager.repository.model.ScheduleLogModel;

/**
 * 排程日志持久层
 */
public interface IScheduleLogDao {

    void saveScheduleLog(ScheduleLogModel scheduleLogModel);
}
