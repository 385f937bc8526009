/*
 * Holds one schedule setting as plain data, with accessors generated by Lombok's @Data. Nothing is
 * validated or converted here, and which fields matter depends on schedule_type, as the grouped
 * comments below note.
 */
package com.drarenor.athena.agiledataquery.domain;

import lombok.Data;

/**
 * 排程设定
 **/
@Data
public class ScheduleRule {
    /**
     * These boxed Boolean fields can be null when unset, which differs from false, and unboxing a
     * null one throws.
     */
    private Boolean waitThis;
    private Boolean executeImmediately;
    private String stopCondition;
    private String schedule_name;
    private String exclude_date;
    private String exclude_time;

    private String schedule_type;//stop等
    /**
     * Declared as Object, so it holds whatever value type was deserialized, and readers must check
     * the runtime type before using it.
     */
    private Object delay_seconds;

    /**
     * schedule_type为assign_time参数
     */
    private String assign_time;//当天执行时间（Bussiness） HH:mm
    private String month;//Dev月份
    private String day_of_week;//Dev星期
    private String day_of_month;//Dev日期

    private String week_of_month;//Bussiness每月第几个星期

    private String time;//Bussiness 时间

    /**
     * schedule_type为inTimeRange或anyTimeRange参数
     */
    private String start_time;//Dev(yyyy-MM-dd HH:mm,yyyy-MM-dd,HH:mm) Bussiness(HH:mm)
    private String end_time;//Dev Bussiness

    /**
     * schedule_type为cycle参数
     */
    private Object repeat_type;//每日，每周，每月或每隔n天....
    private Object repeat_count;//循环次数

    private Object frequency;//Bussiness

    private Object minutely;
    private Object hourly;
    private Object daily;
    private Object weekly;
    private Object monthly;

    private Object byday;
    private Object bymonthday;
    private Object byWeeklyday;


    private String r_rule;  //经业务换算:r_rule: FREQ=MINUTELY;INTERVAL=20;WKST=SU|FREQ=WEEKLY;INTERVAL=3|FREQ=MONTHLY;BYMONTHDAY=2;INTERVAL=2;WKST=SU|FREQ=YEARLY;INTERVAL=1;BYMONTH=4;BYDAY=1SU;WKST=MO|FREQ=DAILY;INTERVAL=2;WKST=SU|FREQ=HOURLY;INTERVAL=2;WKST=SU
}
