/*
 * Exposes one process-wide snowflake generator built from default config A and the worker-ID
 * handler the adapter holds when this class is initialized; nextId draws from it.
 */
package com.drarenor.athena.framework.snowflake.example;

import com.drarenor.athena.framework.snowflake.DwSnowflakeIdConfigUtil;
import com.drarenor.athena.framework.snowflake.DwWorkerIdAdapter;
import com.galritor.agile.framework.core.util.algorithm.id.snowflake.JaSnowflakeId;

// 1. 默认环境
// 参数尽量根据具体业务调整
public class AppNameDefaultSnowflakeId {

    private static final JaSnowflakeId INSTANCE = JaSnowflakeId.newInstance(DwSnowflakeIdConfigUtil.createDefaultA(), DwWorkerIdAdapter.INSTANCE);

    public static Long nextId() {
        return INSTANCE.get();
    }

}
