/*
 * Parses, formats and converts date strings, mostly in the default pattern yyyy-MM-dd HH:mm:ss.
 * The formatting methods share immutable DateTimeFormatter constants. The parsing methods build a
 * new SimpleDateFormat on each call, so calls never share parser state. The month-boundary helpers
 * work as a chain: the last-month and year-ago methods format a date as yyyy-MM-dd and hand it to
 * getFirstDayOfMonth or getLastDayOfMonth. Those methods append a time, parse the result with
 * parseUseDefaultPattern and then move to the edge of the month. analyseFormat guesses a pattern
 * from POSSIBLE_PATTERN, and convertTimeToLong pads or trims its input to fit the format before
 * parsing.
 */
package com.drarenor.athena.executionengine.trans.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 时间工具类
 */
public class DateUtils {
    /**
     * 时间格式化组件
     */
    private static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * DateTimeFormatter is immutable, so this constant can be shared across threads without
     * locking; parseUseDefaultPattern and getCurrentDateTime() both use it.
     */
    private static final DateTimeFormatter DATETIME_FMT_BY_DATE_AND_TIME = DateTimeFormatter.ofPattern(YYYY_MM_DD_HH_MM_SS);
    /**
     * Produces the plain yyyy-MM-dd date that getFirstDayOfMonth and getLastDayOfMonth expect
     * before they append a time of day.
     */
    private  static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private DateUtils() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(DateUtils.class);


    /**
     * 可能解析的格式
     */
    private static final String[] POSSIBLE_PATTERN=
            {
                    "yyyy-MM-dd",
                    "yyyy-MM",
                    "yyyy-MM-dd HH:mm:ss",
                    "yyyy-MM-dd HH:mm:ss.SSS",
                    "yyyyMMdd",
                    "yyyyMM",
                    "yyyyMMddHHmmss",
                    "yyyyMMddHHmmssSSS",
                    "yyyy/MM/dd",
                    "yyyy/MM",
                    "yyyy/MM/dd HH:mm:ss",
                    "yyyy/MM/dd HH:mm:ss.SSS",
                    "yyyy.MM.dd HH:mm:ss",
                    "yyyy.MM",
                    "yyyy.MM.dd HH:mm:ss.SSS",
            };

    /**
     * 使用默认的时间格式对时间进行格式化
     * @param dateTime 时间
     * @return 格式化后的时间
     */
    public static LocalDateTime parseUseDefaultPattern(String dateTime) {
        // Null, empty or whitespace-only input returns LocalDateTime.MIN instead of throwing, so
        // callers that format the result get that far-past value.
        if (null == dateTime || dateTime.trim().isEmpty()) {
            return LocalDateTime.MIN;
        }
        // Any other text must match yyyy-MM-dd HH:mm:ss exactly, or LocalDateTime.parse throws
        // DateTimeParseException.
        return LocalDateTime.parse(dateTime, DATETIME_FMT_BY_DATE_AND_TIME);
    }

    /**
     * 当前日期 "YYYY-MM-DD HH:mm:ss"
     *
     * @return String
     */
    public static String getCurrentDateTime() {
        return LocalDateTime.now().format(DATETIME_FMT_BY_DATE_AND_TIME);
    }

    /**
     * 将时间转变成long类型
     *
     * @param time   时间
     * @param format 格式
     */
    public static long convertTimeToLong(String time, String format) {
         // The time is first cut or padded to suit the format (see getFormatTime). Any failure
         // after that, including a null format, lands in the catch, which logs and returns -1
         // instead of throwing. The result is epoch milliseconds, read in the JVM's default time
         // zone.
         String formatTime=getFormatTime(time,format);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(formatTime).getTime();
        } catch (Exception e) {
            LOGGER.error("输入日期和给定的格式不匹配,日期:{}，格式:{}",time,format);
        }
        return -1L;
    }

    /**
     * 格式化时间
     * 两边时间长度不等，做一些处理
     * 比如：
     * time=2017-11-13 15:39:16 format= YYYY-MM-DD  取前面10位：
     * @param time   时间
     * @param format 格式
     */
    private static  String getFormatTime(String time, String format){
        // A null or empty time or format is passed through unchanged, so the parse below fails and
        // the caller returns -1.
        if(StringUtils.isEmpty(time)||StringUtils.isEmpty(format)){
            return time;
        }
        //如果time的长度 比format要大时，返回10位字符
        if(time.length()> format.length()){
            // A longer time is cut to at most its first 10 characters, whatever the format; for
            // example "2017-11-13 15:39:16" with "yyyy-MM-dd" gives "2017-11-13".
            return time.substring(0,Math.min(10,time.length()));
        }
        //短的话，加一个时分秒
        if(time.length()< format.length()){
            // A shorter time gets " 00:00:00" appended, for example "2017-11-13" with "yyyy-MM-dd
            // HH:mm:ss" gives "2017-11-13 00:00:00"; with a compact date-time format, where the
            // hour follows the day, zeros fill it up: "20171113" with "yyyyMMddHHmmss" gives
            // "20171113000000".
            return format.contains("ddHH") ? StringUtils.rightPad(time, format.length(), '0') : time+ " 00:00:00";
        }
        // When the lengths are equal, the time is returned as it is, with no check that its
        // characters fit the format.
        return time;
    }


    /**
     * 转换时间格式
     *
     * @param inTime 输入的时间
     * @param format 打算转换的格式
     */
    public static String transferFormat(String inTime, String format) {
        SimpleDateFormat s1;
        SimpleDateFormat s2;
        s1 = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
        s2 = new SimpleDateFormat(format);
        // Stays null if either parse throws, so callers must handle a null result.
        String outTime = null;
        try {
            Date tempDate = s1.parse(inTime);
            // The input must be in yyyy-MM-dd HH:mm:ss. It is reprinted in that pattern, parsed
            // with the target format and then formatted with it. SimpleDateFormat stops parsing
            // once the target pattern is satisfied, so "2017-11-13 15:39:16" with "yyyy-MM-dd"
            // gives "2017-11-13".
            outTime = s2.format(s2.parse(s1.format(tempDate)));
        } catch (ParseException e) {
            LOGGER.error("输入日期和给定的格式不匹配,日期:{}，格式:{}", inTime,format);
        }
        return outTime;
    }
    /**
     * 指定格式当前日期
     *
     * @return String
     */
    public static String getCurrentDateTime(String format) {
         // A new formatter is built on every call, and an invalid pattern makes ofPattern throw
         // IllegalArgumentException.
         return LocalDateTime.now().format(DateTimeFormatter.ofPattern(format));
    }

    /**
     * 该日期对应一年的第几个星期（每周从星期一开始）
     * @param dateString 日期字符串
     * @return 星期对应的int类型值
     */
    public static int getWeekOfYear(String dateString) throws ParseException {
        /*
         * 获取日期中的yyyy-MM-dd类型日期
         */
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        // Only the leading yyyy-MM-dd is read and any trailing time is ignored. Leniency stays on,
        // so month 13 rolls into the next year instead of failing. A start that does not match
        // throws ParseException to the caller.
        Date date=format.parse(dateString);
        /*
         * 获取日期表示的周
         */
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY); // 设置周一为一周的开始
        calendar.setTime(date);
        // Monday as the first day only moves the week boundaries. The minimal number of days in
        // week 1 still comes from the default locale, so late-December dates can count as week 1.
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * 获取指定格式的日期是在当年对应的第几周
     * @param dateString  日期字符串
     * @param formatString  日期字符串格式
     * @return int
     */
    public static int getWeekOfYear(String dateString,String formatString) throws ParseException {
        /*
         * 按指定格式解析日期
         */
        SimpleDateFormat format=new SimpleDateFormat(formatString);
        // Does the same computation as getWeekOfYear(String), but parses with the caller's
        // pattern.
        Date date=format.parse(dateString);
        /*
         * 获取日期表示的周
         */
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY); // 设置周一为一周的开始
        calendar.setTime(date);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }
    /**
     * 求两个日期差值（天数）
     *
     * @param formatA 被减数日期的日期格式
     * @param formatB 减数日期的日期格式
     * @param fieldA  被减数日期
     * @param fieldB  减数日期
     * @return 两个日期相减后的结果值
     * @throws ParseException ParseException
     */
    public static BigDecimal getDateDiffInDays(String formatA, String formatB, String fieldA, String fieldB) throws ParseException {
        SimpleDateFormat dateFormatA = new SimpleDateFormat(formatA);
        Date dateA = dateFormatA.parse(fieldA);
        SimpleDateFormat dateFormatB = new SimpleDateFormat(formatB);
        Date dateB = dateFormatB.parse(fieldB);
        // Computes A minus B, so an earlier A gives a negative difference.
        BigDecimal millionSeconds = new BigDecimal(dateA.getTime() - dateB.getTime());
        // This is 86,400,000 ms, which fits in an int, so the constant product does not overflow.
        BigDecimal millionSecondsOneDay = new BigDecimal(24 * 60 * 60 * 1000);
        // CEILING rounds toward positive infinity: 36 hours gives 2 days, while minus 36 hours
        // gives -1.
        return millionSeconds.divide(millionSecondsOneDay, 0, RoundingMode.CEILING);
    }
    /**
     * 获取月份的第一天
     * @param pattern 时间格式
     * @param firstDay 月份内的任意一天
     * @return 月份的第一天
     */
    public static String getFirstDayOfMonth(String pattern,String firstDay) {
        // A blank pattern falls back to yyyy-MM-dd HH:mm:ss. The pattern only shapes the output,
        // never the parsed input.
        if(StringUtils.isBlank(pattern)) {
            pattern="yyyy-MM-dd HH:mm:ss";
        }
        // firstDay must be a bare yyyy-MM-dd date, because appending midnight builds the exact
        // string parseUseDefaultPattern requires. A value that already has a time, or null, fails
        // to parse. For example, "2017-11-13" gives "2017-11-01 00:00:00".
        firstDay =  firstDay +" 00:00:00";
        //DateTimeFormatter设定格式
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(pattern);
        //构造时间
        LocalDateTime firstDateTime = parseUseDefaultPattern(firstDay);
        //获取月份的第一天

        return firstDateTime.with(TemporalAdjusters.firstDayOfMonth()).withHour(0).withMinute(0).withSecond(0).format(dateFormatter);
    }

    /**
     * 获取月份的最后一天。
     * @param pattern 取值同getFirstDayOfMonth
     * @param lastDay 月份内的任意一天
     * @return 月份的最后一天
     */
    public static String getLastDayOfMonth(String pattern,String lastDay) {
        if(StringUtils.isBlank(pattern)) {
            pattern="yyyy-MM-dd HH:mm:ss";
        }
        // Follows the same contract as getFirstDayOfMonth. Because lastDayOfMonth follows month
        // length, "2017-02-13" gives "2017-02-28 23:59:59".
        lastDay =  lastDay +" 23:59:59";
        //DateTimeFormatter设定格式
          DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(pattern);
        //构造时间
         LocalDateTime lastDateTime = parseUseDefaultPattern(lastDay);
        //获取月份的最后一天

        return lastDateTime.with(TemporalAdjusters.lastDayOfMonth()).withHour(23).withMinute(59).withSecond(59).format(dateFormatter);
    }

    /**
     * 当前月份的上一个月的第一天
     *
     * @param pattern 时间格式
     * @return 时间
     */
    public static String getfirstDayOfLastMonth(String pattern) {
        if(StringUtils.isBlank(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }

        // Reads the system clock in the default time zone.
        LocalDate currentDate = LocalDate.now();
        // 减去一个月
        LocalDate lastMonthDate = currentDate.minusMonths(1);

        // minusMonths clamps the day, so 2017-03-31 becomes 2017-02-28. That is still the previous
        // month, so no month is skipped, and January correctly steps back to the previous year's
        // December.
        return getFirstDayOfMonth(pattern, lastMonthDate.format(YMD));
    }

    /**
     * 一年前这个月的第一天
     *
     * @param pattern 时间格式
     * @return 时间
     */
    public static String firstDayOfMonthYearAgo(String pattern) {
        if (StringUtils.isBlank(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }

        LocalDate currentDate = LocalDate.now();
        // Gives the same month one year earlier; 2016-02-29 clamps to 2015-02-28 and stays in
        // February.
        LocalDate lastMonthDate = currentDate.minusYears(1);
        return getFirstDayOfMonth(pattern, lastMonthDate.format(YMD));
    }

    /**
     * 当前月份的上一个月的最后一天
     *
     * @param pattern 时间格式
     * @return 时间
     */
    public static String getLastDayOfLastMonth(String pattern) {
        if(StringUtils.isBlank(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }

        LocalDate currentDate = LocalDate.now();
        LocalDate lastMonthDate = currentDate.minusMonths(1);
        // Uses the same month arithmetic as getfirstDayOfLastMonth, but getLastDayOfMonth supplies
        // the 23:59:59 month end.
        return getLastDayOfMonth(pattern, lastMonthDate.format(YMD));
    }

    /**
     * 根据时间区间获取时间list
     * @param  startTime 开始时间
     * @param  endTime 结束时间
     * @param  pattern 时间格式
     * @return 时间list
     */
    public static Set<String> getTimeListByBetweenTime(String startTime,String endTime,String pattern){
        // 获取开始时间和结束时间
        LocalDate startDate = LocalDate.parse(startTime);
        // Both bounds must be ISO yyyy-MM-dd, as LocalDate.parse without a formatter requires, or
        // DateTimeParseException is thrown.
        LocalDate endDate = LocalDate.parse(endTime);
        // 存储所有月份的集合
        Set<String> monthList = new HashSet<>();
        // 格式化器，用于输出月份
        DateTimeFormatter monthFormatter = DateTimeFormatter.ofPattern(pattern);
        // 遍历日期范围内的每个月份，将其添加到集合中
        while (!YearMonth.from(startDate).isAfter(YearMonth.from(endDate))) {
            // The loop compares year-months, so the day of the month never cuts off the last
            // month. For example, 2017-01-31 to 2017-03-01 with yyyy-MM yields 2017-01, 2017-02
            // and 2017-03. A start after the end yields an empty set.
            String monthString = startDate.format(monthFormatter);
            // The HashSet drops duplicates, such as repeated years under a year-only pattern, and
            // keeps no order.
            monthList.add(monthString);
            startDate = startDate.plusMonths(1);
        }
        return monthList;
    }

    /**
     * 分析时间格式
     * @param date 时间字符串
     * @return 格式
     */
    public static String analyseFormat(String date){
        // Stays null when no pattern matches.
        String patternMatch = null;
        for(String pattern:POSSIBLE_PATTERN){
            SimpleDateFormat sdf=new SimpleDateFormat(pattern);
            // Strict parsing rejects out-of-range fields such as month 13.
            sdf.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            // The parse position must reach the end of the string, so a prefix match is rejected;
            // otherwise "2017-11-13 15:39:16" would match yyyy-MM-dd. The first full match in
            // array order wins.
            if (sdf.parse(date, position) != null && position.getIndex() == date.length()) {
                patternMatch = pattern;
                break;
            }
        }

        return patternMatch;
    }

    /**
     * 日期格式转换
     * @param inputDate 时间
     * @param inputFormat 原格式
     * @param outputFormat 输出格式
     * @return 时间
     */
    public static String convertDateFormat(String inputDate, String inputFormat, String outputFormat) {
        // An invalid pattern throws IllegalArgumentException here, outside the try. Only parse
        // failures return null, and text after the matched part of the input is ignored.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputFormat);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat(outputFormat);

        try {
            Date date = inputDateFormat.parse(inputDate);
            return outputDateFormat.format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Returns midnight on 1 January of the current year in the default time zone.
     */
    public static String firstDayOfThisYear() {
        LocalDateTime firstDay = LocalDateTime.now()
                .withDayOfYear(1) // 设置为今年的第一天
                .withHour(0) // 设置小时为0
                .withMinute(0) // 设置分钟为0
                .withSecond(0) // 设置秒为0
                .withNano(0); // 设置纳秒为0
        // 格式化输出
        return firstDay.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Steps to 1 January, then December, then day 31, at the last nanosecond. The formatter drops
     * the nanoseconds, so the text ends in 23:59:59.
     */
    public static String lastDayOfThisYear() {
        LocalDateTime lastDay = LocalDateTime.now()
                .withDayOfYear(1) // 设置为今年的第一天
                .withMonth(12) // 设置为12月
                .withDayOfMonth(31) // 设置为31日
                .withHour(23) // 设置小时为23
                .withMinute(59) // 设置分钟为59
                .withSecond(59) // 设置秒为59
                .withNano(999999999); // 设置纳秒为999999999
        // 格式化输出
        return lastDay.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Returns midnight on day 1 of the current month.
     */
    public static String firstDayOfThisMonth() {
        LocalDateTime firstDay = LocalDateTime.now()
                .withDayOfMonth(1) // 设置为月份的第一天
                .withHour(0) // 设置小时为0
                .withMinute(0) // 设置分钟为0
                .withSecond(0) // 设置秒为0
                .withNano(0); // 设置纳秒为0
        // 格式化输出
        return firstDay.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    public static String lastDayOfThisMonth() {
        LocalDateTime now = LocalDateTime.now();
        YearMonth currentMonth = YearMonth.from(now); // 获取当前月份
        // atEndOfMonth follows month length and leap years; February 2016 ends on the 29th.
        LocalDate lastDayOfMonth = currentMonth.atEndOfMonth(); // 获取当前月份的最后一天
        // The formatter drops LocalTime.MAX's fraction of a second, so the output shows 23:59:59.
        LocalDateTime lastDayOfMonthAtEndOfDay = lastDayOfMonth.atTime(LocalTime.MAX); // 设置小时、分钟、秒为23:59:59.999999999
        // 格式化输出
        return lastDayOfMonthAtEndOfDay.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
