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
     * The local IPv4 address as a number.
     */
    private static final long localIp = NetUtil.ipv4ToLong(NetUtil.getLocalhostStr());
    /**
     * The worker id and datacenter id are taken from the low ten bits of the local IPv4 address,
     * five bits each.
     */
    private static Snowflake snowflake = IdUtil.getSnowflake(localIp & 31, (localIp >> 5) & 31);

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
