/*
 * JDBC store for schedule_define over a JdbcTemplate built from the injected DataSource. Reads map
 * columns to ScheduleDetailModel by name, so instance_id fills instanceId. Each write is one
 * statement, with no batching and no transaction of its own.
 */
package com.drarenor.athena.schedulemanager.repository.dao.impl;

import com.drarenor.athena.schedulemanager.repository.dao.IScheduleDefineDao;
import com.drarenor.athena.schedulemanager.repository.model.ScheduleDetailModel;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ScheduleDefineDao implements IScheduleDefineDao {

    /**
     * The column order here must match the placeholder order in saveScheduleDefine's INSERT.
     */
    private static final String COLUMNS = "instance_id, rule_id, tenant_id, action_id, triggers, caller, valid";

    private final JdbcTemplate jdbcTemplate;

    public ScheduleDefineDao(DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    @Override
    public void saveScheduleDefine(ScheduleDetailModel model) {
        jdbcTemplate.update("INSERT INTO schedule_define (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?)",
                model.getInstanceId(), model.getRuleId(), model.getTenantId(), model.getActionId(),
                model.getTriggers(), model.getCaller(), model.getValid());
    }

    @Override
    public void deleteScheduleDefine(String instanceId) {
        jdbcTemplate.update("DELETE FROM schedule_define WHERE instance_id = ?", instanceId);
    }

    @Override
    public int updateTrigger(String trigger, String instanceId) {
        // Returns the number of rows changed, which is 0 when no row has that instance id.
        return jdbcTemplate.update("UPDATE schedule_define SET triggers = ? WHERE instance_id = ?", trigger, instanceId);
    }

    @Override
    public List<ScheduleDetailModel> getScheduleInfoByRuleId(String ruleId) {
        return jdbcTemplate.query("SELECT " + COLUMNS + " FROM schedule_define WHERE rule_id = ?",
                BeanPropertyRowMapper.newInstance(ScheduleDetailModel.class), ruleId);
    }

    @Override
    public List<ScheduleDetailModel> getValidScheduleInfoByRuleId(String ruleId) {
        // Rows whose valid value is anything other than 1 are left out.
        return jdbcTemplate.query("SELECT " + COLUMNS + " FROM schedule_define WHERE rule_id = ? AND valid = 1",
                BeanPropertyRowMapper.newInstance(ScheduleDetailModel.class), ruleId);
    }

    @Override
    public boolean isNotExist(String ruleId, String instanceId) {
        // COUNT(1) yields one row even with no match, so queryForObject returns a number. For
        // example, a count of 0 gives true and a count of 1 gives false.
        Integer count = jdbcTemplate.queryForObject("SELECT COUNT(1) FROM schedule_define WHERE rule_id = ? AND instance_id = ?",
                Integer.class, ruleId, instanceId);
        return count == null || count == 0;
    }
}
