package com.drarenor.athena.atmc.http.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * AppTimeUtil
 */
public class AppTimeUtil {

    /**
     * Immutable and thread-safe, so one shared instance serves all calls.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private AppTimeUtil() {
    }

    /**
     * Both times are yyyy-MM-dd HH:mm:ss; the begin must not be after the end.
     */
    public static void checkTimeRange(String beginTime, String endTime, String message) {
        // Unparseable input throws DateTimeParseException; equal times pass the check.
        LocalDateTime begin = LocalDateTime.parse(beginTime, FORMATTER);
        LocalDateTime end = LocalDateTime.parse(endTime, FORMATTER);
        if (begin.isAfter(end)) {
            throw new IllegalArgumentException(message);
        }
    }
}
