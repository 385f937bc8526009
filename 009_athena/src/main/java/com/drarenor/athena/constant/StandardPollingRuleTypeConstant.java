/*
 * Holds string codes for five polling granularities, from minute (s1) through monthly (s5),
 * ordered from finest to coarsest.
 */
package com.drarenor.athena.constant;

public class StandardPollingRuleTypeConstant {
    /**
     * 分钟级别
     */
    public static final String MINUTE = "s1";

    /**
     * 小时级别
     */
    public static final String HOUR = "s2";

    /**
     * 日级别
     */
    public static final String DAILY = "s3";

    /**
     * 周级别
     */
    public static final String WEEKLY = "s4";

    /**
     * 月级别
     */
    public static final String MONTHLY = "s5";
}
