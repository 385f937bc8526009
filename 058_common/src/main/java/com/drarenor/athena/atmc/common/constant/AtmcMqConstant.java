/*
 * Names the message exchange and three queue and routing-key pairs: summary, the task and project
 * consistency checks, and the grouping messages.
 */
package com.drarenor.athena.atmc.common.constant;

public class AtmcMqConstant {
    public static final String ATMC_MQ_EXCHANGE_NAME = "athena.atmc.message";
    // summary相关
    public static final String ATMC_MQ_SUMMARY_QUENE_NAME = "athena.atmc.message.summary";
    /**
     * Each routing key is the same string as its queue name, so each pair here must change
     * together.
     */
    public static final String ATMC_MQ_SUMMARY_ROUTING_NAME = "athena.atmc.message.summary";
    // 任务清项目一致性 和 项目清任务一致性
    public static final String ATMC_MQ_BK_QUENE_NAME = "athena.atmc.message.bk";
    public static final String ATMC_MQ_BK_ROUTING_NAME = "athena.atmc.message.bk";
    // 分群相关
    public static final String ATMC_MQ_IM_QUENE_NAME = "athena.atmc.message.im";
    public static final String ATMC_MQ_IM_ROUTING_NAME = "athena.atmc.message.im";
}
