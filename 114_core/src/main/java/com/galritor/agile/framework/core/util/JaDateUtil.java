package com.galritor.agile.framework.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class JaDateUtil {

    private JaDateUtil() {
    }

    public static final TimeZone TimeZone_CST = TimeZone.getTimeZone("Asia/Shanghai");

    public static final String Format_DateTime = "yyyy-MM-dd HH:mm:ss";

    /**
     * Shifts a timestamp so that, printed in the from zone, it shows the wall time of the to zone.
     */
    public static long longTime(long time, TimeZone from, TimeZone to) {
        // Example: with from UTC and to Asia/Shanghai (+8 h), T becomes T + 8 h. Both offsets are
        // taken at time, so DST is respected.
        return time - from.getOffset(time) + to.getOffset(time);
    }

    public static String stringTime(long time) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe. The JVM default
        // zone is used.
        return new SimpleDateFormat(Format_DateTime).format(new Date(time));
    }
}
