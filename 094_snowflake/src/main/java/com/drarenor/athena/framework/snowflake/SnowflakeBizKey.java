/*
 * Contract for a business key: a name plus the JaSnowflakeId that AthenaSnowflake draws its ids
 * from.
 */
package com.drarenor.athena.framework.snowflake;

import com.galritor.agile.framework.core.util.algorithm.id.snowflake.JaSnowflakeId;

public interface SnowflakeBizKey {

    /**
     * 获取key的名称
     * @return
     */
    String getKeyName();
    /**
     * 雪花算法
     */
    JaSnowflakeId getSnowflakeId();

}
