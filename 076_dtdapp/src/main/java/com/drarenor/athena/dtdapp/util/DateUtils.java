package com.drarenor.athena.dtdapp.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateUtils {

    /**
     * The current date and time.
     */
    public static Date getDateTimeNow() {
        return new Date();
    }

    /**
     * Formats date with pattern, e.g. "yyyy-MM-dd"; null gives null.
     */
    public static String parseLocalDateToString(LocalDate date, String pattern) {
        // Pattern letters follow DateTimeFormatter. An invalid pattern throws
        // IllegalArgumentException.
        return date == null ? null : date.format(DateTimeFormatter.ofPattern(pattern));
    }
}
