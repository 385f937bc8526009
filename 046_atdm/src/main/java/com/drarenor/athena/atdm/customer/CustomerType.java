package com.drarenor.athena.atdm.customer;

/**
 * <p>
 * 客户概念模型
 */
public enum CustomerType {
    /**
     * Order gives ordinal values, so reordering changes any stored ordinal.
     */
    POTENTIAL, //潜在
    INTENTIONAL, //意向
    IMPORTANT, //重点
    VIP //VIP
}
