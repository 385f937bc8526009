package com.drarenor.athena.ania.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Date formatting and parsing.
 */
public final class DateUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /**
     * The current time in the pattern, or in yyyy-MM-dd HH:mm:ss when the pattern is blank.
     */
    public static String getNowTime(String pattern) {
        return parseDateOfPattern(new Date(), StringUtils.isBlank(pattern) ? DEFAULT_PATTERN : pattern);
    }

    public static String parseDateOfPattern(Date date, String pattern) {
        // A new SimpleDateFormat on every call, because one shared across threads can corrupt its
        // output. It uses the JVM default time zone.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Milliseconds of a yyyy-MM-dd HH:mm:ss time; 0 when it is blank or cannot be read.
     */
    public static Long dataStr2Timestamp(String dateStr) {
        if (StringUtils.isBlank(dateStr)) {
            return 0L;
        }
        try {
            // Parsing is lenient, and text after a full match is ignored. The JVM default time
            // zone decides the instant.
            return new SimpleDateFormat(DEFAULT_PATTERN).parse(dateStr).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}
