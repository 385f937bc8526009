/*
 * Alarm kinds, each one a single bit, combined into one mask by getResult.
 */
package com.galritor.agile.framework.core.dapper.alarm.meta;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 告警类型，type为位图中的位
 */
@Getter
@AllArgsConstructor
public enum JaAlarmTypeEnum {

    TimeOut(1L, "超时 "),
    Throwable(1L << 1, "异常 "),
    Loop(1L << 2, "循环 ");

    private final long type;

    private final String name;

    /**
     * ORs the bits together; null or empty input gives 0, and TimeOut plus Loop give 1 | 4 = 5.
     */
    public static long getResult(JaAlarmTypeEnum[] types) {
        long result = 0L;
        if (null != types) {
            for (JaAlarmTypeEnum type : types) {
                result |= type.getType();
            }
        }
        return result;
    }
}
