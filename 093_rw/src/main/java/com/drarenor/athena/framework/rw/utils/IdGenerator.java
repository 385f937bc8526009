package com.drarenor.athena.framework.rw.utils;

import cn.hutool.core.util.IdUtil;

/**
 * id generator
 * 
 */
public class IdGenerator {

    /**
     * get snowflake
     * 
     * @return long
     */
    public static long getSnowflakeId() {
        return IdUtil.getSnowflakeNextId();
    }

    /**
     * shard by power of 2<br>
     * shard key must a number
     *
     * @param key 分表字段
     * @param tableNums 表的数量
     * @return 返回分层标字段对应的索引
     */
    private static int getShardByModFor2Power(int key, int tableNums) {
        // This equals key mod tableNums only when tableNums is a power of two and key is
        // non-negative. For example, 13 & (8 - 1) = 5.
        return key & (tableNums - 1);
    }

    /**
     * shard by mod<br>
     * shard key must a number
     *
     * @param key 分表字段
     * @param tableNums 表的数量
     * @return 返回分层标字段对应的索引
     */
    public static int getShardByMod(int key, int tableNums) {
        // A negative key gives a negative index, for example -5 % 4 = -1. A tableNums of zero
        // throws ArithmeticException.
        return key % tableNums;
    }

    /**
     * private constructor
     */
    private IdGenerator() {

    }
}
