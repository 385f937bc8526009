package com.drarenor.athena.sccommon.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

public final class LocalTimeUtil {

    /**
     * 全日期時間格式
     */
    private static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    /**
     * 毫秒时间格式
     */
    private static final String YYYY_MM_DD_HH_MM_SS_SSS = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * 毫秒时间格式
     */
    private static final String YYYY_MM_DD_T_HH_MM_SS_SSS_Z = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";


    private LocalTimeUtil() {
    }

    /**
     * yyyy-MM-dd HH:mm:ss <BR>
     * DateTimeFormatter is immutable and thread-safe
     **/
    private static final DateTimeFormatter DATETIME_FMT_BY_DATE_AND_TIME = DateTimeFormatter
            .ofPattern(YYYY_MM_DD_HH_MM_SS);

    /**
     * yyyy-MM-dd HH:mm:ss.SSS <BR>
     * DateTimeFormatter is immutable and thread-safe
     **/
    public static final DateTimeFormatter DATETIME_FMT_BY_DATE_AND_TIME_UNTIL_MS = DateTimeFormatter
            .ofPattern(YYYY_MM_DD_HH_MM_SS_SSS);

    /**
     * yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'<BR>
     * DateTimeFormatter is immutable and thread-safe
     **/
    private static final DateTimeFormatter DATETIME_FMT_BY_DATE_T_AND_TIME_UNTIL_MS_Z = DateTimeFormatter
            .ofPattern(YYYY_MM_DD_T_HH_MM_SS_SSS_Z);

    /**
     * DateTimeFormatter is immutable and thread-safe
     **/
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * With separators the result looks like 2024-01-05 in ISO form; without them it is 20240105.
     */
    public static String getCurrentDate(boolean isSeparateByLine) {
        LocalDate now = LocalDate.now();
        if (isSeparateByLine) {
            return now.toString();
        }
        return now.format(DATE_FMT);
    }

    public static String getCurrentDateTime() {
        return LocalDateTime.now().format(DATETIME_FMT_BY_DATE_AND_TIME);
    }

    public static long getCurrentTimeNano() {
        return getNanoTime(Instant.now());
    }

    /**
     * Shifts now by whole 86400-second days; for example, -2 subtracts 172800 s. The result is
     * then converted to epoch nanoseconds.
     */
    public static long getTimeNano(int dayInterval) {
        if (dayInterval < 0) {
            return getNanoTime(Instant.now().minusSeconds(-dayInterval * 86400L));
        } else {
            return getNanoTime(Instant.now().plusSeconds(dayInterval * 86400L));
        }
    }

    private static long getNanoTime(Instant instant) {
        // Epoch seconds times 1e9 plus the nano fraction; a long overflows around the year 2262,
        // and convert then saturates.
        return TimeUnit.NANOSECONDS.convert(instant.getEpochSecond(), TimeUnit.SECONDS) + instant.getNano();
    }

    /**
     * Get DateTime yyyy-MM-dd HH:mm:ss.SSS<BR>
     *
     * @param time time
     * @return String yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String getDateTime(LocalDateTime time) {
        return time.format(DATETIME_FMT_BY_DATE_AND_TIME_UNTIL_MS);
    }

    /**
     * 依據給定形式獲取當前時間.<BR>
     *
     * @param pattern format of time
     * @return String : format time
     */
    public static String getCurrentDateTime(String pattern) {
        LocalDateTime now = LocalDateTime.now();
        // The pattern is compiled on each call, and an invalid pattern throws
        // IllegalArgumentException.
        return now.format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * timestamp to date time yyyy-mm-dd HH:mm:ss
     */
    private static String getDateTime(long timestamp) {
        LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault());
        return localDateTime.format(DATETIME_FMT_BY_DATE_AND_TIME);
    }

	/**
	 * timestamp to UTC date time yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'<BR>
	 */
	public static String getUTCDateTime(long timestamp) {
		// Uses UTC, so the literal 'Z' in the pattern is correct; the other converters use the
		// system zone.
		LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.of("Z"));
		return localDateTime.format(DATETIME_FMT_BY_DATE_T_AND_TIME_UNTIL_MS_Z);
	}

    /**
     * String(timestamp) to date time yyyy-mm-dd HH:mm:ss
     */
    public static String getDateTime(String timestamp) {
        // Expects epoch milliseconds; non-numeric text throws NumberFormatException.
        return getDateTime(Long.parseLong(timestamp));
    }


    /**
     * String(timestamp) to LocalDateTime in the system default zone
     */
    public static LocalDateTime parseDateTime(String timestamp) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(timestamp)), ZoneId.systemDefault());
    }

    /**
     * timestamp to date time yyyy-mm-dd HH:mm:ss.SSS
     */
    public static String getDateTimeMs(long timestamp) {
        LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault());
        return localDateTime.format(DATETIME_FMT_BY_DATE_AND_TIME_UNTIL_MS);
    }
}
