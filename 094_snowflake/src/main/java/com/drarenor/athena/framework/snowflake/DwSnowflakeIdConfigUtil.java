package com.drarenor.athena.framework.snowflake;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.util.algorithm.id.snowflake.JaSnowflakeIdConfig;
import com.galritor.agile.framework.core.util.algorithm.id.snowflake.WorkerIdConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DwSnowflakeIdConfigUtil {

    private static final Logger log = LoggerFactory.getLogger(DwSnowflakeIdConfigUtil.class);

    /**
     * Builds a config with a 6-bit sequence and a time unit of 1; only the epoch start varies
     * between callers.
     */
    public static JaSnowflakeIdConfig create(String beginTimeStr) {
        JaSnowflakeIdConfig config = new JaSnowflakeIdConfig();

        config.setBeginTimeStr(beginTimeStr);// 起始时间，精确到秒
        config.setSequenceNumberBit(6L);// 计数序列号 占用大小
        config.setTimeUnit(1L);// 设置时间单元

        return config;
    }


    public static JaSnowflakeIdConfig createDefaultA() {
        return DwSnowflakeIdConfigUtil.create("2020-12-20 20:20:20");
    }

    /**
     * Uses a different epoch from createDefaultA, so IDs from the two configs are not comparable
     * by time.
     */
    public static JaSnowflakeIdConfig createDefaultB() {
        return DwSnowflakeIdConfigUtil.create("2018-12-16 21:08:16");
    }
    /**
     * The largest worker ID the configured worker bits hold: 63 for the default 6 bits (or more).
     */
    public static int maxWorkerId() {
        return (int) Math.min(63, ~(-1L << JaProperty.getLong(DwWorkerIdInitializer.WORKER_ID_BIT_KEY, 6L)));
    }

    /**
     * 从配置创建WorkerIdConfig
     */
    public static WorkerIdConfig createLocalWorkerConfig() {

        // With no property set, local runs use the highest worker ID the worker bits hold, 63 for
        // the default 6 bits (or more).
        long workerIdBit = JaProperty.getLong(DwWorkerIdInitializer.WORKER_ID_BIT_KEY, 6L);
        int workerId = JaProperty.getInteger(DwWorkerIdInitializer.LOCAL_WORKER_ID_KEY, maxWorkerId());

        log.info("本地环境使用固定工作节点ID: {}", workerId);

        return WorkerIdConfig.builder()
                .workerId(workerId)
                .workerIdBit(workerIdBit)
                .build();
    }


}
