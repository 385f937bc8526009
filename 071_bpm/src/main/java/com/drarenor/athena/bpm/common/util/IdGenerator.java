/*
 * Random UUID strings: nextUUID strips the four dashes to give 32 hex characters, while
 * nextRandomUUID keeps the 36-character form.
 */
package com.drarenor.athena.bpm.common.util;

import java.util.UUID;

/**
 * 流水号生成
 */
public class IdGenerator {

    /**
     * 32位无横线的UUID
     */
    public static String nextUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 标准格式的随机UUID
     */
    public static String nextRandomUUID() {
        return UUID.randomUUID().toString();
    }
}
