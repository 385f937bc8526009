/*
 * Formats and parses dates and times, builds "start,end" text for the week, month or quarter
 * around a date, and renders durations as day, hour and minute text. The period helpers convert a
 * Date to a LocalDate in the system default zone and move it to the period's first and last day.
 * They then format the first day at 00:00:00 and the last day at 23:59:59 with the given pattern.
 * Formatters are created anew on each call.
 */
package com.drarenor.athena.appcore.util;

import com.drarenor.athena.appcore.exception.BusinessException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

/**
 * Date and time formatting; intervals are returned as "start,end".
 */
public class TimeUtils {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
    }

    public static String format(Date date, String pattern) {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe when
        // shared.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String format(TemporalAccessor time, String pattern) {
        return time == null ? null : DateTimeFormatter.ofPattern(pattern).format(time);
    }

    public static Date parseDate(String text, String pattern) {
        try {
            // Null text gives null; text that does not match the pattern is wrapped in a
            // BusinessException.
            return text == null ? null : new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw BusinessException.create(e);
        }
    }

    public static Date string2Date(String text) {
        return parseDate(text, DATE_TIME_PATTERN);
    }

    /**
     * Reads yyyy-MM-dd HH:mm:ss or ISO date-time text.
     */
    public static LocalDateTime parse(String text) {
        // Replacing the space with 'T' turns yyyy-MM-dd HH:mm:ss text into ISO form; null text
        // throws a NullPointerException.
        return LocalDateTime.parse(text.trim().replace(' ', 'T'));
    }

    /**
     * The time between the two moments, e.g. "2天3小时5分钟"; empty when under a minute.
     */
    public static String dateInterval(LocalDateTime start, LocalDateTime end) {
        return interval(Duration.between(start, end));
    }

    public static String remainTime(Instant start, Instant end) {
        return interval(Duration.between(start, end));
    }

    public static String getThisWeekTimeInterval(String pattern) {
        return getThisWeekTimeInterval(pattern, new Date());
    }

    /**
     * Monday 00:00:00 to Sunday 23:59:59 of the date's week.
     */
    public static String getThisWeekTimeInterval(String pattern, Date date) {
        LocalDate day = toLocalDate(date);
        // For a Wednesday, previousOrSame steps back to that week's Monday and nextOrSame steps
        // forward to its Sunday; a Monday or a Sunday stays where it is.
        return interval(day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)),
                day.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)), pattern);
    }

    public static String getThisMonthInterval(Date date) {
        LocalDate day = toLocalDate(date);
        // The month interval always uses yyyy-MM-dd HH:mm:ss, unlike the week and quarter helpers,
        // which take a pattern.
        return interval(day.with(TemporalAdjusters.firstDayOfMonth()), day.with(TemporalAdjusters.lastDayOfMonth()), DATE_TIME_PATTERN);
    }

    public static String getThisQuarterInterval(String pattern, Date date) {
        LocalDate day = toLocalDate(date);
        // firstMonthOfQuarter maps May to April, for example; two months later is June, whose last
        // day ends the quarter.
        LocalDate first = LocalDate.of(day.getYear(), day.getMonth().firstMonthOfQuarter(), 1);
        return interval(first, first.plusMonths(2).with(TemporalAdjusters.lastDayOfMonth()), pattern);
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static String interval(LocalDate first, LocalDate last, String pattern) {
        return format(first.atStartOfDay(), pattern) + "," + format(last.atTime(LocalTime.of(23, 59, 59)), pattern);
    }

    private static String interval(Duration duration) {
        // abs drops the direction and toMinutes drops the seconds. For example, 1500 minutes is 1
        // day (1440) plus 60 minutes, which is 1 hour with 0 minutes left over, giving "1天1小时".
        long minutes = duration.abs().toMinutes();
        StringBuilder text = new StringBuilder();
        if (minutes / 1440 > 0) {
            text.append(minutes / 1440).append("天");
        }
        if (minutes % 1440 / 60 > 0) {
            text.append(minutes % 1440 / 60).append("小时");
        }
        if (minutes % 60 > 0) {
            text.append(minutes % 60).append("分钟");
        }
        return text.toString();
    }
}
