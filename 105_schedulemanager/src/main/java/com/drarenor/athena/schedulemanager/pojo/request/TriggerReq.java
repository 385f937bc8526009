/*
 * Plain data holder for one time rule. Which fields are set decides the kind of rule, and nothing
 * here validates or converts them.
 */
package com.drarenor.athena.schedulemanager.pojo.request;

import lombok.Data;

/**
 * 时间规则: assignTime (单次), month ... time3 (周期), repeatType (重复) or the recurrence fields.
 */
@Data
public class TriggerReq {

    private String assignTime;

    private String month;

    private String weekOfMonth;

    private String dayOfWeek;

    private String dayOfMonth;

    private String time;

    private String time1;

    private String time2;

    private String time3;

    private String startTime;

    private String endTime;

    private String repeatType;

    /**
     * Integer wrappers rather than int, so an absent count or frequency stays null instead of
     * becoming 0.
     */
    private Integer repeatCount;

    private Integer frequency;

    private String minutely;

    private String hourly;

    private String daily;

    private String weekly;

    private String byday;

    private String monthly;

    private String bymonthday;

    private String byweeklyday;

    private String rRule;
}
