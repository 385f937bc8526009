/*
 * Gives the current time, formatted as a date, a time or a date-time, for those field types, and
 * null for any other type.
 */
package com.drarenor.athena.utils;

import cn.hutool.core.date.DateUtil;

import java.util.Date;

/**
 * 按字段类型给出 mock 值；无特殊规则时返回 null，由调用方按类型生成
 */
public class MockUtil {

    /**
     * type must not be null, because a switch on a null String throws NullPointerException.
     */
    public static String generateBasicTypeValue(String fieldName, String type, Integer length) {
        switch (type) {
            // hutool's default patterns apply, so date gives yyyy-MM-dd, time gives HH:mm:ss, and
            // datetime or timestamp gives yyyy-MM-dd HH:mm:ss.
            case "date":
                return DateUtil.formatDate(new Date());
            case "time":
                return DateUtil.formatTime(new Date());
            case "datetime":
            case "timestamp":
                return DateUtil.formatDateTime(new Date());
            default:
                return null;
        }
    }
}
