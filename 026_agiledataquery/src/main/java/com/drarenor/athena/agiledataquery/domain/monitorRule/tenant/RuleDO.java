/*
 * Mutable holder for six string settings; each has a plain getter and setter with no validation,
 * so any value, null included, is stored exactly as given.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule.tenant;

public class RuleDO {
    private String period;
    private String range;
    private String day;
    /**
     * The accessors keep the underscore, so bean introspection sees properties named add_day and
     * time_type; renaming a field or its accessors changes those property names.
     */
    private String add_day;
    private String time_type;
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
