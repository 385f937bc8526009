package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.domain.SysCronJobExecutionTime;

import java.text.ParseException;
import java.util.Date;

/**
 * Tracks the last successful run time per job name; both methods may throw ParseException when
 * stored times are parsed.
 */
public interface CronJobExecutionTimeService {
    /**
     * 通过Jobname获取上一次成功执行时间
     *
     * @param jobName
     * @return
     * @throws ParseException
     */
    SysCronJobExecutionTime getLastExecuteTime(String jobName) throws ParseException;

    /**
     * 更新上次的执行时间
     *
     * @param jobName
     * @param executeTime
     * @throws ParseException
     */
    void updateLastExecuteTime(String jobName, Date executeTime) throws ParseException;
}
