/*
 * Regular expressions for each DateFormatStyle text shape, plus isOK to test a value against one
 * of them.
 */
package com.drarenor.athena.bpm.common.serializer.date;

import java.util.regex.Pattern;

/**
 * 各日期格式对应的正则
 */
public class DateRegex {
    public static final String[] WEEKS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    /**
     * Time of day only, one or two digits per part, e.g. 9:05:30.
     */
    public static final String HMS_END_SECOND_PATTERN = "^\\d{1,2}:\\d{1,2}:\\d{1,2}$";
    /**
     * Digit counts are loose: one or two digits per part and one to three for milliseconds, so
     * 2023-2-6 8:5:3.7 matches. Value ranges such as month 13 are not checked.
     */
    public static final String BAR_END_MS_PATTERN = "^\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}\\.\\d{1,3}$";
    public static final String BAR_END_SECOND_PATTERN = "^\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}$";
    public static final String BAR_END_MINUTE_PATTERN = "^\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}$";
    public static final String BAR_END_DAY_PATTERN = "^\\d{4}-\\d{1,2}-\\d{1,2}$";
    public static final String SLASH_END_MS_PATTERN = "^\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}\\.\\d{1,3}$";
    public static final String SLASH_END_SECOND_PATTERN = "^\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}$";
    public static final String SLASH_END_MINUTE_PATTERN = "^\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{1,2}$";
    public static final String SLASH_END_DAY_PATTERN = "^\\d{4}/\\d{1,2}/\\d{1,2}$";
    /**
     * Length alone decides here: 20230206165153 matches, while the 13-digit 2023020616515 does
     * not.
     */
    public static final String STRING_END_SECOND_PATTERN = "^\\d{14}$";
    public static final String STRING_END_MINUTE_PATTERN = "^\\d{12}$";
    public static final String STRING_END_DAY_PATTERN = "^\\d{8}$";

    /**
     * Pattern.matches requires the whole value to match; null returns false instead of throwing.
     */
    public static boolean isOK(String value, String pattern) {
        return value != null && Pattern.matches(pattern, value);
    }
}
