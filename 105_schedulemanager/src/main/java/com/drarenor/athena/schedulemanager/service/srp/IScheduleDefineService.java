package com.drarenor.athena.schedulemanager.service.srp;

import com.drarenor.athena.schedulemanager.repository.model.ScheduleDetailModel;

import java.util.List;

/**
 * 排程相关持久层业务接口
 *
 */

public interface IScheduleDefineService {


    /**
     * 保存排程信息
     *
     * @param scheduleDetailModel 排程信息
     */
    void saveScheduleDefine(ScheduleDetailModel scheduleDetailModel);

    /**
     * 删除排程信息
     *
     * @param instanceId
     */
    void deleteScheduleDefine(String instanceId);

    /**
     * 更新排程trigger信息
     *
     * @param trigger    排程表达式
     * @param instanceId
     * @return
     */
    int updateTrigger(String trigger, String instanceId);

    /**
     * 根据ruleId查询所有排程
     *
     * @param ruleId 规则主键id
     * @return 排程信息列表
     */
    List<ScheduleDetailModel> getScheduleInfoByRuleId(String ruleId);

    /**
     * 根据ruleId查询所有可执行排程
     *
     * @param ruleId 规则主键id
     * @return 排程信息列表
     */
    List<ScheduleDetailModel> getValidScheduleInfoByRuleId(String ruleId);

    /**
     * 根据ruleId以及instanceId判断是否存在对应排程
     *
     * @param ruleId
     * @param instanceId
     * @return
     */
    boolean isNotExist(String ruleId, String instanceId);


}
