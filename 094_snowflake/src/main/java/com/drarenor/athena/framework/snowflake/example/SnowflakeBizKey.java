/*
 * Same contract as the main package's key: a name and the JaSnowflakeId that supplies its ids.
 */
package com.drarenor.athena.framework.snowflake.example;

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
