/*
 * Shared task-center constants: a platform identifier string and integer activity status codes 0,
 * 1 and 3.
 */
package com.drarenor.athena.atmc.core.meta.constants.task;

/**
 * 描述: 任务中心常量
 *
 */
public class TaskConstant {
    public static final String ATHENA = "athena";
    /**
     * 活动状态-活动未开始
     */
    public static final int ACTIVITY_NO_BEGIN = 0;

    /**
     * 活动状态-活动执行中
     */
    public static final int ACTIVITY_EXCUTING = 1;
    /**
     * 活动状态-活动已经结束
     */
    public static final int ACTIVITY_COMPLETED = 3;
}
