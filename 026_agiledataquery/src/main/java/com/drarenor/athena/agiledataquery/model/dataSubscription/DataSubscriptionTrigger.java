/*
 * Holds a data subscription's schedule trigger settings as strings, with Lombok-generated
 * accessors; each period mode (daily, yearly, weekly within a month, custom) has a radio selector
 * field plus its own value fields.
 */
package com.drarenor.athena.agiledataquery.model.dataSubscription;

import lombok.Data;

@Data
public class DataSubscriptionTrigger {
    /**
     * 每日
     * 运算符
     */
    private String day_radio;
    /**
     * 周几
     */
    private String day_of_week;
    /**
     * 每月几号
     */
    private String day_of_month;
    /**
     * 每年
     * 运算符
     */
    private String month_radio;
    /**
     * 几月
     */
    private String month;
    /**
     * 每周（每月几周）
     * 运算符
     */
    private String week_radio;
    /**
     * 周几
     */
    private String week_of_month;
    /**
     * 自定义
     */
    private String time_radio;
    /**
     * 凌晨几点
     */
    private String time;
    /**
     * 分
     */
    private String time1;
    /**
     * 月
     */
    private String time2;
    /**
     * 周几 （0-6）
     */
    private String time3;
}
