/*
 * Constants for scheduled jobs: a cron template, a job group name, a job-data key and a failure
 * threshold.
 */
package com.drarenor.athena.adt.agileReport.constant;

/**
 * 定时任务的常量信息
 **/
public interface JobConstants {
    /**
     * Takes second then minute; formatting 0 and 15 gives "0 15 * * * ?", firing at minute 15 of
     * every hour.
     */
    String CRON_EXPR_FORMAT = "%d %d * * * ?";

    // 更新消息列表状态的分组名
    String REFRESH_MESSAGE_TASK_GROUP_NAME = "REFRESH_TASK_MESSAGE_GROUP";

    // 传递参数Key
    String JOB_DATA_KEY = "data";

    // 定时任务连续失败几次自动停止定时任务
    int JOB_CONSECUTIVE_FAIL_COUNT_THRESHOLD = 24;
}
