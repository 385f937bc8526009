package com.drarenor.athena.ania.util;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.net.NetUtil;
import cn.hutool.core.util.IdUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 雪花算法
 *
 */
public final class IdSnowflake {

    private static final Logger log = LoggerFactory.getLogger(IdSnowflake.class);
    /**
     * The worker id is the last character of the local address; that character must be a digit, or
     * parseLong fails during class initialisation.
     */
    private static String workerId = NetUtil.getLocalhostStr()
            .substring(NetUtil.getLocalhostStr().length() - 1);
    /**
     * The same digit is used as both worker id and datacenter id, so hosts whose addresses end in
     * the same digit share ids.
     */
    private static Snowflake snowflake = IdUtil
            .getSnowflake(Long.parseLong(workerId), Long.parseLong(workerId));

    public static synchronized long snowflakeId() {
        return snowflake.nextId();
    }

    public static synchronized String snowflakeIdStr() {
        return snowflake.nextIdStr();
    }

    public static synchronized String snowflakeIdStr(String prefix) {
        return prefix + snowflake.nextIdStr();
    }

    private IdSnowflake() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
