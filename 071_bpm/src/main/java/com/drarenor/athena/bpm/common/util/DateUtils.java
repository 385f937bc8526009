/*
 * Date helpers on SimpleDateFormat. They format a Date or the current time by pattern, and parse
 * text by a DateFormatStyle with the default or a given locale, returning null when parsing fails.
 */
package com.drarenor.athena.bpm.common.util;

import com.drarenor.athena.bpm.common.serializer.date.DateFormatStyle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * 日期工具
 */
public class DateUtils {

    public static Date getDateTimeNow() {
        return new Date();
    }

    public static String formatToString(Date date, String pattern) {
        // A new SimpleDateFormat per call, since one instance must not be shared across threads; a
        // null date gives null.
        return Objects.isNull(date) ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String currentTimeString(String pattern) {
        return formatToString(getDateTimeNow(), pattern);
    }

    /**
     * 无法解析时回传 null
     */
    public static Date formatToDate(String value, DateFormatStyle style) {
        return parse(value, new SimpleDateFormat(style.getValue()));
    }

    public static Date parseTimeZone(String value, DateFormatStyle style, Locale locale) {
        // The locale matters for CST_FORMAT, whose day and month names such as Mon and Feb must
        // match its language, e.g. Locale.US.
        return parse(value, new SimpleDateFormat(style.getValue(), locale));
    }

    private static Date parse(String value, SimpleDateFormat format) {
        try {
            // Only ParseException is caught, logged with the value and pattern, and turned into
            // null. DateFormat.parse reads from the start of the text, so trailing characters
            // after a match are ignored.
            return format.parse(value);
        } catch (ParseException e) {
            LoggerUtils.errorTrace(DateUtils.class, String.format("parse [%s] with [%s] failed", value, format.toPattern()));
            return null;
        }
    }
}
