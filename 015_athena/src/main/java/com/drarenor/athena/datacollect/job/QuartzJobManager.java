/*
 * Ties each asset type ID to one Quartz job and one cron trigger in the AssetDataCollect group, so
 * callers only pass the ID. Every method rebuilds the job key from AssetDataCollect_ plus the ID
 * and the trigger key from Trigger_ plus the ID, and keeps no state beyond the injected Scheduler.
 * addOrUpdateJob sends a new key to addJob and an existing one to updateJobCron, while pause,
 * resume, delete, manual trigger and state lookup act on the same keys. Each method catches every
 * exception, logs it and returns false (or the string ERROR) instead of throwing.
 */
package com.drarenor.athena.datacollect.job;

import lombok.extern.slf4j.Slf4j;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Quartz任务管理器
 * 负责动态添加、修改、删除、暂停、恢复定时任务
 */
@Component
@Slf4j
public class QuartzJobManager {

    /**
     * Job分组
     */
    private static final String JOB_GROUP = "AssetDataCollect";

    /**
     * The only state here; every operation delegates to this scheduler.
     */
    @Autowired
    private Scheduler scheduler;

    /**
     * 添加或更新定时任务
     *
     * @param assetTypeId 资产数据类型ID
     * @param cronExpression Cron表达式
     * @return 是否成功
     */
    public boolean addOrUpdateJob(String assetTypeId, String cronExpression) {
        try {
            String jobName = buildJobName(assetTypeId);
            // Existence is tested by job key but the update goes by trigger key, so a job that
            // exists without its trigger makes updateJobCron return false instead of adding a
            // trigger.
            JobKey jobKey = JobKey.jobKey(jobName, JOB_GROUP);

            // 检查任务是否已存在
            if (scheduler.checkExists(jobKey)) {
                // 更新cron
                return updateJobCron(assetTypeId, cronExpression);
            } else {
                // 添加新任务
                return addJob(assetTypeId, cronExpression);
            }
        } catch (Exception e) {
            log.error("添加或更新定时任务失败: assetTypeId={}, cron={}", assetTypeId, cronExpression, e);
            return false;
        }
    }

    /**
     * 添加定时任务
     *
     * @param assetTypeId 资产数据类型ID
     * @param cronExpression Cron表达式
     * @return 是否成功
     */
    public boolean addJob(String assetTypeId, String cronExpression) {
        try {
            // The ID is stored in the job data under "assetTypeId" for the job to read when it
            // fires; storeDurably keeps the job registered even when it has no trigger left.
            String jobName = buildJobName(assetTypeId);

            // 创建JobDetail
            JobDetail jobDetail = JobBuilder.newJob(AssetDataCollectJob.class)
                    .withIdentity(jobName, JOB_GROUP)
                    .usingJobData("assetTypeId", assetTypeId)
                    .storeDurably()
                    .build();

            // 创建Trigger
            CronTrigger trigger = TriggerBuilder.newTrigger()
                    .withIdentity(buildTriggerName(assetTypeId), JOB_GROUP)
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression))
                    .build();

            // 注册任务
            scheduler.scheduleJob(jobDetail, trigger);

            log.info("添加定时任务成功: assetTypeId={}, cron={}", assetTypeId, cronExpression);
            return true;

        } catch (Exception e) {
            // Reached for an invalid cron string, since cronSchedule throws, or when the job or
            // trigger key is already taken, so calling this directly for an existing ID returns
            // false.
            log.error("添加定时任务失败: assetTypeId={}, cron={}", assetTypeId, cronExpression, e);
            return false;
        }
    }

    /**
     * 更新任务的cron表达式
     *
     * @param assetTypeId 资产数据类型ID
     * @param cronExpression 新的Cron表达式
     * @return 是否成功
     */
    public boolean updateJobCron(String assetTypeId, String cronExpression) {
        try {
            // Reusing the same trigger key lets rescheduleJob swap the trigger in place, leaving
            // the job detail and its stored ID unchanged.
            TriggerKey triggerKey = TriggerKey.triggerKey(buildTriggerName(assetTypeId), JOB_GROUP);

            // 获取旧Trigger
            CronTrigger oldTrigger = (CronTrigger) scheduler.getTrigger(triggerKey);
            // Null when no trigger has this key; a stored trigger that is not a CronTrigger fails
            // the cast and ends in the catch.
            if (oldTrigger == null) {
                log.warn("Trigger不存在,无法更新: assetTypeId={}", assetTypeId);
                return false;
            }

            // 创建新Trigger
            CronTrigger newTrigger = TriggerBuilder.newTrigger()
                    .withIdentity(triggerKey)
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression))
                    .build();

            // 更新调度
            scheduler.rescheduleJob(triggerKey, newTrigger);

            log.info("更新定时任务cron成功: assetTypeId={}, cron={}", assetTypeId, cronExpression);
            return true;

        } catch (Exception e) {
            log.error("更新定时任务cron失败: assetTypeId={}, cron={}", assetTypeId, cronExpression, e);
            return false;
        }
    }

    /**
     * 暂停任务
     *
     * @param assetTypeId 资产数据类型ID
     * @return 是否成功
     */
    public boolean pauseJob(String assetTypeId) {
        try {
            // Pausing acts on the job's triggers, so cron fires stop until resumeJob is called
            // with the same ID.
            JobKey jobKey = JobKey.jobKey(buildJobName(assetTypeId), JOB_GROUP);
            scheduler.pauseJob(jobKey);

            log.info("暂停定时任务成功: assetTypeId={}", assetTypeId);
            return true;

        } catch (Exception e) {
            log.error("暂停定时任务失败: assetTypeId={}", assetTypeId, e);
            return false;
        }
    }

    /**
     * 恢复任务
     *
     * @param assetTypeId 资产数据类型ID
     * @return 是否成功
     */
    public boolean resumeJob(String assetTypeId) {
        try {
            JobKey jobKey = JobKey.jobKey(buildJobName(assetTypeId), JOB_GROUP);
            scheduler.resumeJob(jobKey);

            log.info("恢复定时任务成功: assetTypeId={}", assetTypeId);
            return true;

        } catch (Exception e) {
            log.error("恢复定时任务失败: assetTypeId={}", assetTypeId, e);
            return false;
        }
    }

    /**
     * 删除任务
     *
     * @param assetTypeId 资产数据类型ID
     * @return 是否成功
     */
    public boolean deleteJob(String assetTypeId) {
        try {
            JobKey jobKey = JobKey.jobKey(buildJobName(assetTypeId), JOB_GROUP);
            // The boolean from Quartz is ignored, so an ID with no job still logs success and
            // returns true.
            scheduler.deleteJob(jobKey);

            log.info("删除定时任务成功: assetTypeId={}", assetTypeId);
            return true;

        } catch (Exception e) {
            log.error("删除定时任务失败: assetTypeId={}", assetTypeId, e);
            return false;
        }
    }

    /**
     * 手动触发任务(立即执行一次)
     *
     * @param assetTypeId 资产数据类型ID
     * @return 是否成功
     */
    public boolean triggerJob(String assetTypeId) {
        try {
            JobKey jobKey = JobKey.jobKey(buildJobName(assetTypeId), JOB_GROUP);
            // Fires once now, outside the cron schedule; the job must already exist, or Quartz
            // throws and false is returned.
            scheduler.triggerJob(jobKey);

            log.info("手动触发任务成功: assetTypeId={}", assetTypeId);
            return true;

        } catch (Exception e) {
            log.error("手动触发任务失败: assetTypeId={}", assetTypeId, e);
            return false;
        }
    }

    /**
     * 检查任务是否存在
     *
     * @param assetTypeId 资产数据类型ID
     * @return 是否存在
     */
    public boolean jobExists(String assetTypeId) {
        try {
            JobKey jobKey = JobKey.jobKey(buildJobName(assetTypeId), JOB_GROUP);
            // A false result can mean the job is absent or the lookup failed; only the log tells
            // them apart.
            return scheduler.checkExists(jobKey);

        } catch (Exception e) {
            log.error("检查任务是否存在失败: assetTypeId={}", assetTypeId, e);
            return false;
        }
    }

    /**
     * 获取任务状态
     *
     * @param assetTypeId 资产数据类型ID
     * @return 任务状态
     */
    public String getJobState(String assetTypeId) {
        try {
            TriggerKey triggerKey = TriggerKey.triggerKey(buildTriggerName(assetTypeId), JOB_GROUP);
            // An unknown trigger yields NONE rather than an exception; note that the fallback
            // "ERROR" matches the name of TriggerState.ERROR.
            Trigger.TriggerState state = scheduler.getTriggerState(triggerKey);
            return state.name();

        } catch (Exception e) {
            log.error("获取任务状态失败: assetTypeId={}", assetTypeId, e);
            return "ERROR";
        }
    }

    /**
     * 构建Job名称
     */
    private String buildJobName(String assetTypeId) {
        // For example, ID 42 gives AssetDataCollect_42, and a null ID gives AssetDataCollect_null.
        return "AssetDataCollect_" + assetTypeId;
    }

    /**
     * 构建Trigger名称
     */
    private String buildTriggerName(String assetTypeId) {
        // For example, ID 42 gives Trigger_42; the shared group keeps these names apart from other
        // groups' triggers.
        return "Trigger_" + assetTypeId;
    }
}
