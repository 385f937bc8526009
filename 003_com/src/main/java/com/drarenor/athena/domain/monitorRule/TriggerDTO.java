/*
 * Mutable holder for one polling trigger's schedule: its start and end times, repeat type,
 * interval, and the weekly and monthly day selectors. Each getter and setter returns or stores the
 * field exactly as it is. Equality is based on the schedule fields only, so two triggers with
 * different ids but the same timing count as equal. The hash code is a single constant.
 */
package com.drarenor.athena.domain.monitorRule;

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
     * Typed Object, so equals compares whatever type was set: an Integer 5 and a String "5" are
     * not equal.
     */
    private Object  bymonthday;
    private String  byweeklyday;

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
     * Compares start_time, repeat_type, frequency, weekly, byday, monthly, bymonthday and
     * byweeklyday with Objects.equals, so a null on both sides matches. id and end_time are left
     * out, so two triggers that differ only in end time are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means an instance of a subclass is never equal to a plain TriggerDTO,
        // and the reverse holds too.
        if (o == null || getClass() != o.getClass()) return false;
        TriggerDTO TriggerDTO = (TriggerDTO) o;
        return Objects.equals(start_time, TriggerDTO.start_time)
                && Objects.equals(repeat_type, TriggerDTO.repeat_type)
                && Objects.equals(frequency, TriggerDTO.frequency)
                && Objects.equals(weekly, TriggerDTO.weekly)
                && Objects.equals(byday, TriggerDTO.byday)
                && Objects.equals(monthly, TriggerDTO.monthly)
                && Objects.equals(bymonthday, TriggerDTO.bymonthday)
                && Objects.equals(byweeklyday, TriggerDTO.byweeklyday);
    }

    /**
     * Returns 0 for every instance, which keeps it consistent with equals whichever fields equals
     * compares.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
