/*
 * Formats a Date with the pattern yyyy-MM-dd HH:mm:ss in the JVM's default time zone. It builds a
 * new SimpleDateFormat per call, so concurrent callers share no formatter state.
 */
package com.drarenor.athena.apimgmt.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static final String SIMPLE_SECOND_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatToSimpleSecond(Date pDate) {
        return new SimpleDateFormat(SIMPLE_SECOND_PATTERN).format(pDate);
    }
}
