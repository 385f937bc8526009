/*
 * Static helpers that format, parse, validate, convert and shift date-time text with a new
 * SimpleDateFormat on each call. They differ in how they fail. StringToDate throws, strToDate
 * returns null, and validateDate returns false. getDateFormat and addDate give back the input text
 * unchanged.
 */
package com.drarenor.athena.semc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 日期工具
 */
public class DateUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /**
     * Current time in the pattern; a blank pattern means yyyy-MM-dd HH:mm:ss.
     */
    public static String getNowTime(String pattern) {
        return new SimpleDateFormat(StringUtils.isBlank(pattern) ? DEFAULT_PATTERN : pattern).format(new Date());
    }

    /**
     * Accepts only the default pattern and keeps the time of day in the java.sql.Date's
     * milliseconds.
     */
    public static java.sql.Date StringToDate(String text) throws ParseException {
        return new java.sql.Date(new SimpleDateFormat(DEFAULT_PATTERN).parse(text).getTime());
    }

    public static Date strToDate(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            // Parsing is lenient here, so an out-of-range field such as month 13 rolls into the
            // next year instead of failing.
            return new SimpleDateFormat(DEFAULT_PATTERN).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean validateDate(String text, String pattern) {
        if (StringUtils.isBlank(text)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Strict parsing rejects impossible fields. The round trip also rejects text that parses
        // but is written differently, such as a single-digit month for MM.
        format.setLenient(false);
        try {
            return format.format(format.parse(text)).equals(text);
        } catch (ParseException e) {
            return false;
        }
    }

    public static String getDateFormat(String text, String fromPattern, String toPattern) {
        try {
            // Only ParseException is caught; a null text or an invalid pattern still throws.
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(text));
        } catch (ParseException e) {
            return text;
        }
    }

    /**
     * Adds amount units (year, month, day, hour, minute) to a time in the pattern.
     */
    public static String addDate(String text, String pattern, int amount, String unit) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(text));
        } catch (ParseException e) {
            return text;
        }
        // Any other unit, day included, shifts days, and a null unit throws. Adding one month to
        // the 31st lands on the last day of a shorter month.
        switch (unit) {
            case "year":
                calendar.add(Calendar.YEAR, amount);
                break;
            case "month":
                calendar.add(Calendar.MONTH, amount);
                break;
            case "hour":
                calendar.add(Calendar.HOUR_OF_DAY, amount);
                break;
            case "minute":
                calendar.add(Calendar.MINUTE, amount);
                break;
            default:
                calendar.add(Calendar.DAY_OF_MONTH, amount);
                break;
        }
        return format.format(calendar.getTime());
    }

    /**
     * 0 when equal, 1 when the first is earlier, 2 when the first is later.
     */
    public static int compare(Date first, Date second) {
        // A null argument throws NullPointerException.
        int result = first.compareTo(second);
        return result == 0 ? 0 : (result < 0 ? 1 : 2);
    }
}
