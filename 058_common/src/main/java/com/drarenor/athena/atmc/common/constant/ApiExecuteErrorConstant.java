/*
 * Holds fixed values for raising an error backlog after an API execution fails: a BPM type, the
 * names of configurable settings and the task and activity ids used.
 */
package com.drarenor.athena.atmc.common.constant;

/**
 * api执行错误
 * 公共常数
 */
public abstract class ApiExecuteErrorConstant {




    //常用常数bpm

    public static final String BPMN_TYPE = "UIBOT__ERROR";


    //代办常数

    /**
     * api执行错误后，代办可配置的变量名称
     */
    public static final String BACKLOG_NAME_CONFIG = "apiExecuteErrorBacklogName";

    /**
     * 代办打到我的待办工作队列时的ttl过期时间，单位为毫秒。这个就是下次进入到log消息队列时的过期时间
     */
    public static final String BACKLOG_TTL_CONFIG = "apiExecuteErrorBacklogTtl";
    /**
     * 31,536,000,000 ms equals 365 × 24 × 3600 × 1000, one 365-day year; it serves as the default
     * when the ttl setting is not configured.
     */
    public static final long BACKLOG_TTL = 31536000000L;


    //任务任务的常数

    public static final String TM_PATTERN = "BUSINESS";
    public static final String TM_CATEGORY = "ERROR";
    public static final String TM_TASK_ID = "__uibot__";
    public static final String TM_ACTIVITY_ID = "uibotInternalError";


}
