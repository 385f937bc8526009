/*
 * Defines the numeric application type codes. They run 1, 2, then 4 to 8, and no type here takes
 * 3.
 */
package com.drarenor.athena.constant;

public class ApplicationTypeConstant {
    /**
     * 数据驱动型
     */
    public static final int DATA_DRIVEN = 1;
    /**
     * 数据分析型
     */
    public static final int ANALYTICAL_DATA = 2;
    /**
     * 流程管控型
     */
    public static final int FOLLOW_THE_CONTROL = 4;
    /**
     * 模型驱动型
     */
    public static final int MODEL_DRIVE = 5;
    /**
     * 敏捷数据型
     */
    public static final int AGILE_DATA = 6;
    /**
     * 助手操作型
     */
    public static final int ASSISTANT = 7;
    /**
     * AI模型服务
     */
    public static final int AI_MODEL_SERVICE = 8;
}
