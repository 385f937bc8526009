package com.drarenor.athena.utils;

import cn.hutool.core.lang.Snowflake;

import java.security.SecureRandom;

public class SnowflakeToHexStrUtil {

    private static final SecureRandom random = new SecureRandom();

    private static final Snowflake snowflake = new Snowflake(1, 1);

    /**
     * Uses one shared Snowflake with worker 1 and datacenter 1, so its sequence state
     * is shared between calls.
     */
    public static String snowflakeToHex() {
        // 使用Hutool的Snowflake生成器，传入机器ID和数据中心ID
        // 生成雪花ID
        long id = snowflake.nextId();
        // 生成 0 到 9999 之间的随机数
        long randomSuffix = random.nextInt(10000);
        // 雪花ID左移16位，低位放入随机数
        long customId = ((id << 16) | randomSuffix);
        // 转换为16进制字符串并返回
        return String.format("%016x", customId);
    }

    public static void main(String[] args) {
        String s = snowflakeToHex();
        System.out.println(s);
    }

}
