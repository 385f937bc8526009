/*
 * Formats the current time in the system default zone with one shared immutable formatter; seconds
 * are kept and fractions dropped.
 */
package com.drarenor.athena.schedulemanager.core.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class LocalTimeUtil {

    private static final DateTimeFormatter DATETIME_FMT_BY_DATE_AND_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private LocalTimeUtil() {
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentDateTime() {
        return LocalDateTime.now().format(DATETIME_FMT_BY_DATE_AND_TIME);
    }
}
