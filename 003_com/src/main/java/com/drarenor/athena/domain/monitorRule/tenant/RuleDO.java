/*
 * Holds six text settings behind plain getters and setters, with no validation or conversion, so
 * each value reads back exactly as it was set.
 */
package com.drarenor.athena.domain.monitorRule.tenant;

public class RuleDO {
    /**
     * Every field is a String and stays null until its setter runs.
     */
    private String  period;
    private String  range;
    private String  day;
    private String  add_day;
    private String  time_type;
    private String format;

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * Accessors keep the underscore, as getAdd_day and setAdd_day, so JavaBeans introspection
     * reports the property as add_day, matching the field.
     */
    public String getAdd_day() {
        return add_day;
    }

    public void setAdd_day(String add_day) {
        this.add_day = add_day;
    }

    public String getTime_type() {
        return time_type;
    }

    public void setTime_type(String time_type) {
        this.time_type = time_type;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

}
