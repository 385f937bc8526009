/*
 * Inserts one schedule_log row per call through a JdbcTemplate over the injected DataSource. Times
 * are stored as the strings the model carries, and status and callType as ints.
 */
package com.drarenor.athena.schedulemanager.repository.dao.impl;

import com.drarenor.athena.schedulemanager.repository.dao.IScheduleLogDao;
import com.drarenor.athena.schedulemanager.repository.model.ScheduleLogModel;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ScheduleLogDao implements IScheduleLogDao {

    private final JdbcTemplate jdbcTemplate;

    public ScheduleLogDao(DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    @Override
    public void saveScheduleLog(ScheduleLogModel model) {
        // The placeholders follow the column list: scheduleId, createTime, executeTime, status,
        // caller, callType.
        jdbcTemplate.update("INSERT INTO schedule_log (schedule_id, create_time, execute_time, status, caller, call_type) VALUES (?, ?, ?, ?, ?, ?)",
                model.getScheduleId(), model.getCreateTime(), model.getExecuteTime(), model.getStatus(), model.getCaller(), model.getCallType());
    }
}
