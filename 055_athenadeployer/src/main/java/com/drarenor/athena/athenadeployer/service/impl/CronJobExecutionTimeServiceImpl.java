/*
 * Tracks the last execution time of named scheduled jobs in a stored record per job name. Reading
 * a job with no record creates one dated 2000-01-01 00:00:00 with SYSTEM audit fields, so the
 * first run treats all earlier data as new. Updating goes through that read, so it also creates
 * the record if missing before saving the new time.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.drarenor.athena.athenadeployer.dao.mongo.CronJobExecutionTimeDao;
import com.drarenor.athena.athenadeployer.domain.SysCronJobExecutionTime;
import com.drarenor.athena.athenadeployer.service.CronJobExecutionTimeService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class CronJobExecutionTimeServiceImpl implements CronJobExecutionTimeService {

    private CronJobExecutionTimeDao cronJobExecutionTimeDao;

    @Autowired
    public void setCronJobExecutionTimeDao(CronJobExecutionTimeDao cronJobExecutionTimeDao) {
        this.cronJobExecutionTimeDao = cronJobExecutionTimeDao;
    }

    /**
     * 获取定时作业最后执行时间
     */
    @Override
    public SysCronJobExecutionTime getLastExecuteTime(String jobName) throws ParseException {
        // Returns the stored record when one exists. Otherwise the new default is inserted and
        // returned, so callers never receive null.
        SysCronJobExecutionTime sysCronJobExecutionTime = cronJobExecutionTimeDao.selectByJobName(jobName);
        //首次未创建，创建新的数据并默认为 2000-01-01 00:00:00
        if (sysCronJobExecutionTime == null) {
            String initTime = "2000-01-01 00:00:00";
            // The fixed start time is parsed with this pattern, and the create and edit dates are
            // set to now.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            sysCronJobExecutionTime = new SysCronJobExecutionTime();
            sysCronJobExecutionTime.setJobName(jobName);
            sysCronJobExecutionTime.setLastExecuteTime(simpleDateFormat.parse(initTime));
            sysCronJobExecutionTime.setCreateDate(new Date());
            sysCronJobExecutionTime.setEditDate(new Date());
            sysCronJobExecutionTime.setCreateBy("SYSTEM");
            sysCronJobExecutionTime.setEditBy("SYSTEM");
            cronJobExecutionTimeDao.insert(sysCronJobExecutionTime);
        }
        return sysCronJobExecutionTime;
    }


    /**
     * 更新定时作业最后执行时间
     * jobName：定时作业名称
     * curExecuteTime：最后执行时间
     */
    @Override
    public void updateLastExecuteTime(String jobName, Date curExecuteTime) throws ParseException {
        // Reuses getLastExecuteTime, so a job without a record gets one inserted first and then
        // updated by the save below.
        SysCronJobExecutionTime sysCronJobExecutionTime = getLastExecuteTime(jobName);
        sysCronJobExecutionTime.setLastExecuteTime(curExecuteTime);
        sysCronJobExecutionTime.setEditDate(new Date());
        cronJobExecutionTimeDao.save(sysCronJobExecutionTime);
    }

}
