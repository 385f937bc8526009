/*
 * Declares the aggregated operations on a time rule's schedules, from batch creation to a
 * cross-tenant delete by schedule ids. The facade test shows getSchedule answering a dataList
 * array with an enable_status, and an empty object once deleted.
 */
package com.drarenor.athena.schedulemanager.service.facade;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.schedulemanager.pojo.request.BatchScheduleReq;
import com.drarenor.athena.schedulemanager.pojo.request.CrossReq;
import com.drarenor.athena.schedulemanager.pojo.request.ScheduleReq;
import com.drarenor.athena.schedulemanager.pojo.request.ScheduleUpdateReq;

/**
 * 时间规则聚合服务
 */
public interface IScheduleFacadeService {

    void createSchedule(BatchScheduleReq rule);

    /**
     * enableStatus is applied to the rule's schedules as part of the update; the test passes N and
     * then reads N back.
     */
    void updateSchedule(ScheduleUpdateReq rule, String enableStatus);

    void deleteSchedule(ScheduleReq rule);

    void stopSchedule(ScheduleReq rule);

    void startSchedule(ScheduleReq rule);

    void deleteScheduleCross(CrossReq cross);

    JSONObject getSchedule(ScheduleReq rule);
}
