/*
 * Defines two fixed snowflake business keys, each pairing a key name with its own JaSnowflakeId
 * that callers read through getKeyName and getSnowflakeId. Both generators are built once, when
 * the enum class initializes, from a DwSnowflakeIdConfigUtil config and the shared
 * AthenaWorkerIdHandler.INSTANCE.
 */
package com.drarenor.athena.framework.snowflake.enums;

import com.drarenor.athena.framework.snowflake.DwSnowflakeIdConfigUtil;
import com.drarenor.athena.framework.snowflake.SnowflakeBizKey;
import com.drarenor.athena.framework.snowflake.handler.AthenaWorkerIdHandler;
import com.galritor.agile.framework.core.util.algorithm.id.snowflake.JaSnowflakeId;

/**
 * 默认业务键
 */
public enum DefaultBizKey implements SnowflakeBizKey {

    /**
     * If newInstance throws here, the enum class fails to initialize and every later use of
     * DefaultBizKey fails too.
     */
    DEFAULT_MODULE_A("default_module_a", JaSnowflakeId.newInstance(DwSnowflakeIdConfigUtil.createDefaultA(), AthenaWorkerIdHandler.INSTANCE)),
    DEFAULT_MODULE_B("default_module_b", JaSnowflakeId.newInstance(DwSnowflakeIdConfigUtil.createDefaultB(), AthenaWorkerIdHandler.INSTANCE));

    private final String keyName;
    private final JaSnowflakeId snowflakeId;

    DefaultBizKey(String keyName, JaSnowflakeId snowflakeId) {
        this.keyName = keyName;
        this.snowflakeId = snowflakeId;
    }

    @Override
    public String getKeyName() {
        return keyName;
    }

    @Override
    public JaSnowflakeId getSnowflakeId() {
        return snowflakeId;
    }
}
