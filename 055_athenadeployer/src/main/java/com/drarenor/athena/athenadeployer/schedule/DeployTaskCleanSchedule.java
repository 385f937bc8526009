/*
 * Purges old deploy data on a cron schedule, under a cluster-wide Redisson lock. From one start
 * time it deletes tasks older than 30 days and details older than six months. It then records that
 * start time as the job's last execution. Dependencies arrive through setter injection.
 */
package com.drarenor.athena.athenadeployer.schedule;

import cn.hutool.core.date.DateUtil;

import com.drarenor.athena.athenadeployer.service.CronJobExecutionTimeService;
import com.drarenor.athena.athenadeployer.service.DeployServiceV4;

import java.util.Calendar;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 定期删除任务数据
 */
@Component
@Slf4j
public class DeployTaskCleanSchedule {

    private RedissonClient redissonClient;

    private DeployServiceV4 deployServiceV4;

    private CronJobExecutionTimeService cronJobExecutionTimeService;



    /**
     * Lock name shared across instances, so only one of them purges per tick.
     */
    public final static String DEPLOY_TASK_CLEAN_SCHEDULE_LOCK = "ATHENA_DEPLOYER_DEPLOY_TASK_CLEAN_SCHEDULE_LOCK";

    @Autowired
    public void setCronJobExecutionTimeService(CronJobExecutionTimeService cronJobExecutionTimeService) {
        this.cronJobExecutionTimeService = cronJobExecutionTimeService;
    }

    @Autowired
    public void setRedissonClient(RedissonClient redissonClient) {
        this.redissonClient = redissonClient;
    }

    @Autowired
    public void setDeployServiceV4(DeployServiceV4 deployServiceV4) {
        this.deployServiceV4 = deployServiceV4;
    }

    /**
     * The cron expression comes from the jobCron.DeployTaskCleanSchedule property.
     */
    @Scheduled(cron = "${jobCron.DeployTaskCleanSchedule}")
    public void run() {

        log.info("DeployTaskCleanSchedule start");
        try{
            RLock rLock = redissonClient.getLock(DEPLOY_TASK_CLEAN_SCHEDULE_LOCK);
            // Does not wait for the lock; if another instance holds it, this tick skips the purge.
            boolean isLock = rLock.tryLock();
            if(isLock){
                try {
                    //删除30天前的任务
                    Date cur = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(cur);
                    // Subtracts calendar days, crossing month ends correctly: a start of 31 May
                    // gives a cutoff of 1 May.
                    calendar.add(Calendar.DATE, -30);

                    Date deployTaskEndTime = calendar.getTime();
                    deployServiceV4.deployTaskClean(deployTaskEndTime);

                    //删除6个月前的详情
                    Date deployDetailEndTime = DateUtil.offsetMonth(cur, -6);
                    deployServiceV4.deployDetailClean(deployDetailEndTime);
                    // Reached only when both deletes succeed, because an exception jumps to the
                    // catch. The stored time is the run's start time, not its end.
                    cronJobExecutionTimeService.updateLastExecuteTime("DeployTaskCleanSchedule",cur);

                }catch (Exception e){
                    log.error("DeployTaskCleanSchedule 失败:" + e.getMessage(), e);
                }finally {
                    if(isLock){
                        try{
                            rLock.unlock();
                        }catch (IllegalMonitorStateException ime) {
                            log.warn("释放锁失败: " + ime.getMessage());
                        }
                    }
                }
            }
        }catch (Exception e){
            log.error(String.format("DeployTaskStatusCheckSchedule 异常:%s",e.getMessage()),e);
        }
        log.info("DeployTaskCleanSchedule end");
    }

    /**
     * Stand-alone entry point that prints the date seven days before now; run() does not use it.
     */
    public static void main(String[] args) {
        Date curExecuteTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(curExecuteTime);
        calendar.add(Calendar.DATE, -7);
        System.out.println(calendar.getTime());
    }

}
