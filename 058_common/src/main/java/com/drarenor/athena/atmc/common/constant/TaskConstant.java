/*
 * Holds integer state codes for activities (0 not begun, 1 executing, 3 completed; no code 2 is
 * defined here) plus a shared name string.
 */
package com.drarenor.athena.atmc.common.constant;

/**
 * Task常量
 */
public class TaskConstant {

    /**
     * 活动-未开始
     */
    public static final int ACTIVITY_NO_BEGIN = 0;

    /**
     * 活动-执行中
     */
    public static final int ACTIVITY_EXCUTING = 1;

    /**
     * 活动-已完成
     */
    public static final int ACTIVITY_COMPLETED = 3;

    public static final String ATHENA = "athena";
}
