/*
 * Carries one trigger's schedule: start and end times, a repeat code with a frequency, and weekly,
 * day and monthly selectors. Each field has a plain getter and setter. Equality looks only at how
 * and when the trigger repeats, leaving out id and end_time, and every instance shares one hash
 * code.
 */
package com.drarenor.athena.kg.monitorRule;

import java.util.Objects;

public class TriggerDTO {
    private String id;
    private String start_time;

    private String end_time;

    private Integer repeat_type;

    private Integer frequency;

    private Integer weekly;

    private String byday;
    private Integer monthly;
    /**
     * Typed as Object, so any value fits; equals compares it through that value's own equals, so
     * Integer 5 and String "5" count as different.
     */
    private Object bymonthday;

    private String byweeklyday;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public Integer getRepeat_type() {
        return repeat_type;
    }

    public void setRepeat_type(Integer repeat_type) {
        this.repeat_type = repeat_type;
    }

    public Integer getFrequency() {
        return frequency;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
    }

    public Integer getWeekly() {
        return weekly;
    }

    public void setWeekly(Integer weekly) {
        this.weekly = weekly;
    }

    public String getByday() {
        return byday;
    }

    public void setByday(String byday) {
        this.byday = byday;
    }

    public Integer getMonthly() {
        return monthly;
    }

    public void setMonthly(Integer monthly) {
        this.monthly = monthly;
    }

    public Object getBymonthday() {
        return bymonthday;
    }

    public void setBymonthday(Object bymonthday) {
        this.bymonthday = bymonthday;
    }

    public String getByweeklyday() {
        return byweeklyday;
    }

    public void setByweeklyday(String byweeklyday) {
        this.byweeklyday = byweeklyday;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * Compares every field except id and end_time, null-safely through Objects.equals, and needs
     * the exact same class, so subclasses never match. For example, two triggers with ids "a" and
     * "b" but identical start time, repeat type and selectors are equal, even if their end times
     * differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TriggerDTO that = (TriggerDTO) o;
        return Objects.equals(start_time, that.start_time) &&
                Objects.equals(repeat_type, that.repeat_type) &&
                Objects.equals(frequency, that.frequency) &&
                Objects.equals(weekly, that.weekly) &&
                Objects.equals(byday, that.byday) &&
                Objects.equals(monthly, that.monthly) &&
                Objects.equals(bymonthday, that.bymonthday) &&
                Objects.equals(byweeklyday, that.byweeklyday);
    }

    @Override
    public int hashCode() {
        // Returns 0 for every instance, so any two triggers that equals matches also share a hash
        // code, whatever their id or end_time.
        return 0;
    }

}
