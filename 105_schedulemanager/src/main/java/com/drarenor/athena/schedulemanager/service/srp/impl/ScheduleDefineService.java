/*
 * Spring service that exposes schedule definition persistence by passing each call straight to the
 * injected schedule definition DAO. It adds no checks, transformation or transaction handling of
 * its own, so results and exceptions come back from the DAO unchanged.
 */
package com.drarenor.athena.schedulemanager.service.srp.impl;

import com.drarenor.athena.schedulemanager.repository.dao.IScheduleDefineDao;
import com.drarenor.athena.schedulemanager.repository.model.ScheduleDetailModel;
import com.drarenor.athena.schedulemanager.service.srp.IScheduleDefineService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 排程相关持久层业务实现类
 *
 */
@Service("scheduleDefineService")
public class ScheduleDefineService implements IScheduleDefineService {

    /**
     * Field-injected by Spring; every method depends on it, so the service only works when created
     * through the container.
     */
    @Autowired
    private IScheduleDefineDao defineDao;

    @Override
    public void saveScheduleDefine(ScheduleDetailModel scheduleDetailModel) {
        defineDao.saveScheduleDefine(scheduleDetailModel);
    }

    @Override
    public void deleteScheduleDefine(String instanceId) {
        defineDao.deleteScheduleDefine(instanceId);
    }

    @Override
    public int updateTrigger(String trigger, String instanceId) {
        // Returns the DAO's int result unchanged.
        return defineDao.updateTrigger(trigger, instanceId);
    }

    @Override
    public List<ScheduleDetailModel> getScheduleInfoByRuleId(String ruleId) {
        return defineDao.getScheduleInfoByRuleId(ruleId);
    }

    @Override
    public List<ScheduleDetailModel> getValidScheduleInfoByRuleId(String ruleId) {
        return defineDao.getValidScheduleInfoByRuleId(ruleId);
    }

    @Override
    public boolean isNotExist(String ruleId, String instanceId) {
        return defineDao.isNotExist(ruleId, instanceId);
    }

}
