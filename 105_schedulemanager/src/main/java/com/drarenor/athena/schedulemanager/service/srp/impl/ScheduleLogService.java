/*
 * Records a schedule execution log entry asynchronously: saveScheduleLog builds a log model
 * stamped with the current time and hands it to the log DAO on the scheduleTaskExecutor pool, so
 * the caller returns before the write happens.
 */
package com.drarenor.athena.schedulemanager.service.srp.impl;

import com.drarenor.athena.schedulemanager.core.util.LocalTimeUtil;
import com.drarenor.athena.schedulemanager.repository.dao.IScheduleLogDao;
import com.drarenor.athena.schedulemanager.repository.model.ScheduleLogModel;
import com.drarenor.athena.schedulemanager.service.srp.IScheduleLogService;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 排程日志相关业务层实现类
 *
 */
@Service("ScheduleLogService")
public class ScheduleLogService implements IScheduleLogService {

    private IScheduleLogDao scheduleLogDao;

    public ScheduleLogService(IScheduleLogDao scheduleLogDao) {
        this.scheduleLogDao = scheduleLogDao;
    }

    /**
     * Because the method is void and async, a DAO failure is not thrown back to the caller.
     */
    @Async("scheduleTaskExecutor")
    @Override
    public void saveScheduleLog(String scheduleId, int callType, String caller, int status) {
        // The current time is read twice, so the two timestamps can differ slightly.
        ScheduleLogModel logModel = new ScheduleLogModel(
                scheduleId,
                LocalTimeUtil.getCurrentDateTime(),
                LocalTimeUtil.getCurrentDateTime(),
                status,
                caller,
                callType);
        scheduleLogDao.saveScheduleLog(logModel);
    }

}
