/*
 * Persistence for schedule_define rows, each linking a schedule instance to its rule. Instance ids
 * pick the row for delete and trigger update, while rule ids select all rows or only valid ones.
 */
package com.drarenor.athena.schedulemanager.repository.dao;

import com.drarenor.athena.schedulemanager.repository.model.ScheduleDetailModel;

import java.util.List;

/**
 * 排程与规则关系持久层
 */
public interface IScheduleDefineDao {

    void saveScheduleDefine(ScheduleDetailModel scheduleDetailModel);

    void deleteScheduleDefine(String instanceId);

    int updateTrigger(String trigger, String instanceId);

    List<ScheduleDetailModel> getScheduleInfoByRuleId(String ruleId);

    List<ScheduleDetailModel> getValidScheduleInfoByRuleId(String ruleId);

    boolean isNotExist(String ruleId, String instanceId);
}
