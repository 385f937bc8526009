/*
 * Holds the worker-ID handler that snowflake generators take; it starts as the local fixed-ID
 * config and is reassigned by the cloud initializer.
 */
package com.drarenor.athena.framework.snowflake;

import com.galritor.agile.framework.core.util.algorithm.id.snowflake.WorkerIdHandler;

public class DwWorkerIdAdapter {
    // 默认创建本地环境配置
    public static WorkerIdHandler INSTANCE = DwSnowflakeIdConfigUtil::createLocalWorkerConfig;
}
