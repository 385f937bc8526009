/*
 * Resolves the JaSnowflakeId that a business key carries and draws ids from it. get rejects a key
 * whose getSnowflakeId returns null with IllegalArgumentException, and nextId goes through get, so
 * it fails the same way.
 */
package com.drarenor.athena.framework.snowflake;

import com.drarenor.athena.framework.snowflake.enums.DefaultBizKey;
import com.drarenor.athena.framework.snowflake.handler.AthenaWorkerIdHandler;
import com.galritor.agile.framework.core.util.algorithm.id.snowflake.JaSnowflakeId;

/**
 * 雪花算法实例
 */
public class AthenaSnowflake {

    /**
     * 获取业务对应的雪花算法实例
     * @param snowflakeBizKey
     * @return
     */
    public static JaSnowflakeId get(SnowflakeBizKey snowflakeBizKey) {
        // 获取业务雪花算法实例
        JaSnowflakeId jaSnowflakeId = snowflakeBizKey.getSnowflakeId();
        if (jaSnowflakeId == null) {
            throw new IllegalArgumentException("未注册的业务键: " + snowflakeBizKey);
        }
        return jaSnowflakeId;
    }

    /**
     * 获取下一个可用的ID
     * @param snowflakeBizKey
     * @return
     */
    public static long nextId(SnowflakeBizKey snowflakeBizKey) {
        return get(snowflakeBizKey).get();
    }

    /**
     * Sets worker id 0 on the shared handler directly, without the listener's assignment, then
     * prints one id for each of two default keys.
     */
    public static void main(String[] args) {
        AthenaWorkerIdHandler.INSTANCE.setWorkerId(0);
        System.out.println(nextId(DefaultBizKey.DEFAULT_MODULE_A));
        System.out.println(nextId(DefaultBizKey.DEFAULT_MODULE_B));
    }

}
