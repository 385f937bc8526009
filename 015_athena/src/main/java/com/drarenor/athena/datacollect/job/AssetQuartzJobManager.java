/*
 * Adds, reschedules, pauses, resumes, deletes, fires and inspects one Quartz cron job per asset
 * type, each running AssetDataCollectJob. Job and trigger keys come from the asset type ID alone,
 * under the group AssetDataCollect. The JobDataMap carries the ID to the job. Every public method
 * catches all exceptions and reports failure as false, or "ERROR" for the state. Callers must
 * check return values rather than catch.
 */
package com.drarenor.athena.datacollect.job;

import lombok.RequiredArgsConstructor;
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
import org.springframework.stereotype.Component;

/**
 * 资产数据采集定时任务管理器
 * 功能：创建、更新、删除、暂停、恢复定时任务
 * 
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class AssetQuartzJobManager {

    /**
     * Every method here acts directly on this Quartz scheduler.
     */
    private final Scheduler scheduler;

    /**
     * 添加或更新定时任务
     *
     * @param assetTypeId     资产类型ID
     * @param cronExpression  Cron表达式
     * @return 是否成功
     */
    public boolean addOrUpdateJob(String assetTypeId, String cronExpression) {
        try {
            String jobName = buildJobName(assetTypeId);
            // Existence is judged by the job key alone. A job that exists without its trigger
            // takes the update path, which then returns false rather than add a trigger.
            JobKey jobKey = JobKey.jobKey(jobName, "AssetDataCollect");

            // 检查任务是否已存在
            if (scheduler.checkExists(jobKey)) {
                return updateJobCron(assetTypeId, cronExpression);
            } else {
                return addJob(assetTypeId, cronExpression);
            }
        } catch (Exception e) {
            log.error("添加或更新定时任务失败: assetTypeId={}, cron={}", assetTypeId, cronExpression, e);
            return false;
        }
    }

    /**
     * 添加新的定时任务
     *
     * @param assetTypeId     资产类型ID
     * @param cronExpression  Cron表达式
     * @return 是否成功
     */
    public boolean addJob(String assetTypeId, String cronExpression) {
        // If the job already exists, scheduleJob throws because the key is taken, and this returns
        // false; addOrUpdateJob avoids that case by checking first.
        try {
            String jobName = buildJobName(assetTypeId);

            // 创建JobDetail
            JobDetail jobDetail = JobBuilder.newJob(AssetDataCollectJob.class)
                    .withIdentity(jobName, "AssetDataCollect")
                    .usingJobData("assetTypeId", assetTypeId)  // 关键：传递参数
                    .storeDurably()                             // 持久化
                    .build();

            // 创建Trigger（Cron调度）
            CronTrigger trigger = TriggerBuilder.newTrigger()
                    .withIdentity(buildTriggerName(assetTypeId), "AssetDataCollect")
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression))
                    .build();

            // 注册任务
            scheduler.scheduleJob(jobDetail, trigger);

            // Reached only after scheduleJob succeeded. An invalid cron expression throws earlier
            // from cronSchedule and ends in the catch.
            log.info("添加定时任务成功: assetTypeId={}, cron={}", assetTypeId, cronExpression);
            return true;
        } catch (Exception e) {
            log.error("添加定时任务失败: assetTypeId={}, cron={}", assetTypeId, cronExpression, e);
            return false;
        }
    }

    /**
     * 更新定时任务的Cron表达式
     *
     * @param assetTypeId     资产类型ID
     * @param cronExpression  新的Cron表达式
     * @return 是否成功
     */
    public boolean updateJobCron(String assetTypeId, String cronExpression) {
        try {
            // The new trigger names no job; rescheduleJob attaches it to the job of the trigger it
            // replaces under this same key.
            TriggerKey triggerKey = TriggerKey.triggerKey(
                    buildTriggerName(assetTypeId), "AssetDataCollect");

            // 获取旧Trigger
            CronTrigger oldTrigger = (CronTrigger) scheduler.getTrigger(triggerKey);
            // Null when no trigger has this key; nothing is created in that case.
            if (oldTrigger == null) {
                log.warn("Trigger不存在,无法更新: assetTypeId={}", assetTypeId);
                return false;
            }

            // 创建新Trigger（使用相同的TriggerKey）
            CronTrigger newTrigger = TriggerBuilder.newTrigger()
                    .withIdentity(triggerKey)
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression))
                    .build();

            // 重新调度
            scheduler.rescheduleJob(triggerKey, newTrigger);

            log.info("更新定时任务cron成功: assetTypeId={}, cron={}", assetTypeId, cronExpression);
            return true;
        } catch (Exception e) {
            log.error("更新定时任务cron失败: assetTypeId={}, cron={}", assetTypeId, cronExpression, e);
            return false;
        }
    }

    /**
     * 暂停定时任务
     *
     * @param assetTypeId 资产类型ID
     * @return 是否成功
     */
    public boolean pauseJob(String assetTypeId) {
        try {
            JobKey jobKey = JobKey.jobKey(buildJobName(assetTypeId), "AssetDataCollect");
            // Pauses every trigger of the job, so later fires are held until resumeJob.
            scheduler.pauseJob(jobKey);

            log.info("暂停定时任务成功: assetTypeId={}", assetTypeId);
            return true;
        } catch (Exception e) {
            log.error("暂停定时任务失败: assetTypeId={}", assetTypeId, e);
            return false;
        }
    }

    /**
     * 恢复定时任务
     *
     * @param assetTypeId 资产类型ID
     * @return 是否成功
     */
    public boolean resumeJob(String assetTypeId) {
        try {
            JobKey jobKey = JobKey.jobKey(buildJobName(assetTypeId), "AssetDataCollect");
            // Resumes those triggers; fires missed while paused are handled by each trigger's
            // misfire rules.
            scheduler.resumeJob(jobKey);

            log.info("恢复定时任务成功: assetTypeId={}", assetTypeId);
            return true;
        } catch (Exception e) {
            log.error("恢复定时任务失败: assetTypeId={}", assetTypeId, e);
            return false;
        }
    }

    /**
     * 删除定时任务
     *
     * @param assetTypeId 资产类型ID
     * @return 是否成功
     */
    public boolean deleteJob(String assetTypeId) {
        try {
            JobKey jobKey = JobKey.jobKey(buildJobName(assetTypeId), "AssetDataCollect");
            // Removes the job together with its triggers. Quartz returns false for an unknown key
            // instead of throwing, so this still reports success then.
            scheduler.deleteJob(jobKey);

            log.info("删除定时任务成功: assetTypeId={}", assetTypeId);
            return true;
        } catch (Exception e) {
            log.error("删除定时任务失败: assetTypeId={}", assetTypeId, e);
            return false;
        }
    }

    /**
     * 立即触发一次定时任务
     *
     * @param assetTypeId 资产类型ID
     * @return 是否成功
     */
    public boolean triggerJob(String assetTypeId) {
        try {
            JobKey jobKey = JobKey.jobKey(buildJobName(assetTypeId), "AssetDataCollect");
            // Fires once now with the job's stored JobDataMap, so the run reads the same
            // assetTypeId; the cron schedule is left as it was.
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
     * @param assetTypeId 资产类型ID
     * @return 是否存在
     */
    public boolean jobExists(String assetTypeId) {
        try {
            JobKey jobKey = JobKey.jobKey(buildJobName(assetTypeId), "AssetDataCollect");
            // Errors are reported as false, so a scheduler failure looks the same as a missing
            // job.
            return scheduler.checkExists(jobKey);
        } catch (Exception e) {
            log.error("检查任务是否存在失败: assetTypeId={}", assetTypeId, e);
            return false;
        }
    }

    /**
     * 获取任务状态
     *
     * @param assetTypeId 资产类型ID
     * @return 任务状态名称
     */
    public String getJobState(String assetTypeId) {
        try {
            TriggerKey triggerKey = TriggerKey.triggerKey(
                    buildTriggerName(assetTypeId), "AssetDataCollect");
            // For an unknown trigger key Quartz reports NONE rather than throwing, so a missing
            // job yields "NONE", not "ERROR".
            Trigger.TriggerState state = scheduler.getTriggerState(triggerKey);
            return state.name();
        } catch (Exception e) {
            log.error("获取任务状态失败: assetTypeId={}", assetTypeId, e);
            return "ERROR";
        }
    }

    /**
     * 构建JobName
     */
    private String buildJobName(String assetTypeId) {
        // Every method finds stored jobs only by this exact name, so changing the format orphans
        // existing ones. For example, ID "a1" gives AssetDataCollect_a1.
        return "AssetDataCollect_" + assetTypeId;
    }

    /**
     * 构建TriggerName
     */
    private String buildTriggerName(String assetTypeId) {
        // The same string as the job name; Quartz keeps job keys and trigger keys in separate
        // namespaces, so they do not clash.
        return "AssetDataCollect_" + assetTypeId;
    }
}
