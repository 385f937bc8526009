/*
 * Turns an execution frequency (daily, weekly or monthly, plus an "HH:mm" time) into a cron
 * string. Daily and weekly schedules format a date-time through a pattern from the shared map, so
 * the pattern's time letters become numbers and the cron symbols and digits pass through as
 * written. Monthly schedules instead copy the raw time and day text into a template.
 */
package com.drarenor.athena.agiledataquery.synonym.util;

import cn.hutool.core.date.DateUtil;
import com.drarenor.athena.agiledataquery.synonym.domain.ExecuteFrequency;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

public class DateTimeToCronUtils {

    /**
     * Keys are frequency names or weekday numbers: "7" maps to cron weekday 1 and "1" to "6" map
     * to 2 to 7. Values are formatter patterns, except "MONTH", whose "mm", "HH" and "DD" are
     * placeholders filled by plain text replacement.
     */
    private static final Map<String, String> dateFormatMap = new HashMap<>();
    static {
        dateFormatMap.put("MONTH", "0 mm HH DD * ?");
        dateFormatMap.put("7", "ss mm HH ? * 1");
        dateFormatMap.put("1", "ss mm HH ? * 2");
        dateFormatMap.put("2", "ss mm HH ? * 3");
        dateFormatMap.put("3", "ss mm HH ? * 4");
        dateFormatMap.put("4", "ss mm HH ? * 5");
        dateFormatMap.put("5", "ss mm HH ? * 6");
        dateFormatMap.put("6", "ss mm HH ? * 7");
        dateFormatMap.put("EVERYDAY", "ss mm HH * * ?");
        dateFormatMap.put("YEAR", "ss mm HH dd MM ? yyyy");
    }

    public static String getCron(LocalDateTime date, String dateFormat){
        return formatDateByPattern(date, dateFormatMap.get(dateFormat));
    }
    public static String getMonthCron(String[] time, String day, String dateFormat){
        String df = dateFormatMap.get(dateFormat);
        // Worked example: time ["08","30"] and day "15" give "0 30 08 15 * ?". Seconds stay fixed
        // at 0, and the pieces are copied as given, not parsed.
        String cron = df.replace("mm", time[1]);
        cron = cron.replace("HH", time[0]);
        cron = cron.replace("DD", day);
        return cron;
    }
    public static String formatDateByPattern(LocalDateTime date, String dateFormat){
        return DateUtil.format(date, dateFormat);
    }

    public static String getCron(ExecuteFrequency frequency){
        String frequency1 = frequency.getFrequency();
        String[] time = frequency.getTime().split(":");
        LocalDate localDate = LocalDate.now();
        // Only the hour and minute reach the output; today's date just supplies a full date-time
        // for formatting. Non-numeric parts throw NumberFormatException. Example: weekly, week
        // "1", time "08:30" yields "00 30 08 ? * 2".
        LocalDateTime dateTime = localDate.atTime(Integer.parseInt(time[0]), Integer.parseInt(time[1]));
        String cron = "";
        switch (frequency1) {
            case "dayly":
                cron = getCron(dateTime, "EVERYDAY");
                break;
            case "weekly":
                String week = frequency.getWeek();
                cron = getCron(dateTime, week);
                break;
            case "monthly":
                cron = getMonthCron(time, frequency.getDay(), "MONTH");
                break;
            default:
                // Any frequency other than the three literal values, matched case-sensitively,
                // ends up here.
                throw new DWBusinessException("执行频率传值不正确");
        }
        return cron;
    }
}
