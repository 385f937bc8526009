package com.galritor.agile.framework.core.util.algorithm.id.snowflake;

import lombok.Data;

/**
 * timeUnit must be above 0, because it divides the elapsed milliseconds.
 */
@Data
public class JaSnowflakeIdConfig {

    /**
     * 起始时间 yyyy-MM-dd HH:mm:ss
     */
    private String beginTimeStr;

    /**
     * 计数序列号 占用位数
     */
    private long sequenceNumberBit;

    /**
     * 时间单元 ms
     */
    private long timeUnit = 1L;
}
