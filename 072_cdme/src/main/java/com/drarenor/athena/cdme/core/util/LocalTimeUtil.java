package com.drarenor.athena.cdme.core.util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

public final class LocalTimeUtil {

    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public static final DateTimeFormatter DATETIME_FMT_BY_DATE_AND_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static final DateTimeFormatter DATETIME_FMT_BY_DATE_AND_TIME_UNTIL_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private LocalTimeUtil() {
    }

    public static LocalDateTime now() {
        return LocalDateTime.now();
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentDateTime() {
        return getDateTime(LocalDateTime.now());
    }

    /**
     * yyyy-MM-dd HH:mm:ss, null 为 null
     */
    public static String getDateTime(LocalDateTime time) {
        return time == null ? null : time.format(DATETIME_FMT_BY_DATE_AND_TIME);
    }

    /**
     * yyyy-MM-dd HH:mm:ss.SSS, null 为 null
     */
    public static String getDateTimeMs(LocalDateTime time) {
        return time == null ? null : time.format(DATETIME_FMT_BY_DATE_AND_TIME_UNTIL_MS);
    }

    /**
     * 解析 yyyy-MM-dd, yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd HH:mm:ss.SSS; 空值为 null
     */
    public static LocalDateTime parseTime(String time) {
        if (StringUtil.isBlank(time)) {
            return null;
        }
        if (time.length() <= 10) {
            return LocalDate.parse(time, DATE_FORMATTER).atStartOfDay();
        }
        return LocalDateTime.parse(time, time.length() > 19 ? DATETIME_FMT_BY_DATE_AND_TIME_UNTIL_MS : DATETIME_FMT_BY_DATE_AND_TIME);
    }

    /**
     * time1 早于 time2 (yyyy-MM-dd HH:mm:ss 文本); 任一为空时 false
     */
    public static boolean isBefore(String time1, String time2) {
        if (StringUtil.isBlank(time1) || StringUtil.isBlank(time2)) {
            return false;
        }
        return parseTime(time1).isBefore(parseTime(time2));
    }

    /**
     * 动态日期: 基准时间按 period(DAY/WEEK/MONTH/YEAR) 偏移 range 个周期, 取周期内第 day 天(0 为周期首日, time_type 为 END 时为末日),
     * 再加 addDay 天; dateType 为 参数类型_时间类型 (如 DATE_TIME_START, DATE_END), DATE 类型为 yyyy-MM-dd, 其余为到毫秒的时间
     */
    public static String getDateTime(LocalDateTime referTime, String period, String range, String day, String addDay, String dateType) {
        if (referTime == null) {
            return null;
        }
        boolean end = dateType != null && dateType.endsWith("_END");
        int dayNo = toInt(day);
        LocalDate base = referTime.toLocalDate();
        LocalDate date;
        switch (period.toUpperCase()) {
            case "WEEK":
                base = base.plus(toInt(range), ChronoUnit.WEEKS);
                date = dayNo > 0 ? base.with(DayOfWeek.MONDAY).plusDays(dayNo - 1L)
                        : end ? base.with(DayOfWeek.SUNDAY) : base.with(DayOfWeek.MONDAY);
                break;
            case "MONTH":
                base = base.plus(toInt(range), ChronoUnit.MONTHS);
                date = dayNo > 0 ? base.withDayOfMonth(Math.min(dayNo, base.lengthOfMonth()))
                        : end ? base.with(TemporalAdjusters.lastDayOfMonth()) : base.withDayOfMonth(1);
                break;
            case "YEAR":
                base = base.plus(toInt(range), ChronoUnit.YEARS);
                date = dayNo > 0 ? base.withDayOfYear(Math.min(dayNo, base.lengthOfYear()))
                        : end ? base.with(TemporalAdjusters.lastDayOfYear()) : base.withDayOfYear(1);
                break;
            default:
                date = base.plusDays(toInt(range));
                break;
        }
        date = date.plusDays(toInt(addDay));
        boolean dateOnly = dateType != null && dateType.startsWith("DATE_") && !dateType.startsWith("DATE_TIME");
        if (dateOnly) {
            return date.format(DATE_FORMATTER);
        }
        return LocalDateTime.of(date, end ? LocalTime.of(23, 59, 59, 999_000_000) : LocalTime.MIN).format(DATETIME_FMT_BY_DATE_AND_TIME_UNTIL_MS);
    }

    private static int toInt(String value) {
        return StringUtil.isBlank(value) ? 0 : Integer.parseInt(value.trim());
    }
}
