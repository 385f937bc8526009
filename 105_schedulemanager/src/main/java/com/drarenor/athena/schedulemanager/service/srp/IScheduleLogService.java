package com.drarenor.athena.schedulemanager.service.srp;

/**
 * 排程日志相关业务层接口
 *
 */
public interface IScheduleLogService {

    /**
     * 保存排程执行日志
     *
     * @param scheduleId 排程主键id
     * @param callType   排程执行类型
     * @param caller     调用者
     * @param status     执行状态
     */
    void saveScheduleLog(String scheduleId, int callType, String caller, int status);

}
