/*
 * Hand-written accessors carry one trigger's schedule fields, and equality is by value. Both
 * equals and hashCode leave out id and end_time, so triggers that differ only in those two fields
 * count as equal.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule;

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
	 * Typed as Object, so it can hold any value, and equals compares it through Objects.equals,
	 * which delegates to that value's own equals.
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

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Using getClass rather than instanceof means an instance of a subclass never equals a
		// plain TriggerDTO.
		if (o == null || getClass() != o.getClass()) return false;
		TriggerDTO that = (TriggerDTO) o;
		// Only the eight schedule fields are compared, each null-safely through Objects.equals.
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
		// A constant hash stays consistent with equals for any field values, since equal objects
		// always share it, and hash-based lookups then decide by equals.
		return 0;
	}
}
