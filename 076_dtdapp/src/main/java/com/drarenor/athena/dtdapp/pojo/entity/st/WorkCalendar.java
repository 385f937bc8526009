/*
 * Holds one row of the st_work_calendar table as a mutable MyBatis-Plus entity, recording an
 * adjusted day for an area and year along with an adjustment type. The area, the year, the
 * adjusted day and its type are all stored as plain Strings, so equality and hashing compare the
 * exact text rather than calendar values. Each field has a getter and a chaining setter, and
 * equals, hashCode and toString cover every field in the same order, which keeps equal objects on
 * equal hashes. Nothing is checked or defaulted: every field starts null until set.
 */
package com.drarenor.athena.dtdapp.pojo.entity.st;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Maps the class to the st_work_calendar table; unannotated fields are mapped by their names, so
 * renaming one changes its column.
 */
@TableName("st_work_calendar")
public class WorkCalendar {

    /**
     * Generated by the database on insert (IdType.AUTO) and null until set; since equals and
     * hashCode include it, setting it changes both results.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private String area;

    /**
     * A String, not a number, so values that differ only in padding or spacing are different keys
     * for equals and hashCode.
     */
    private String year;

    /**
     * The pattern annotation sits on a String field, and the setter stores whatever text it
     * receives, so equals compares characters: two spellings of the same day are unequal values.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private String adjust_date;

    private String adjust_type;

    private String create_by;

    private Date create_time;

    private String update_by;

    private Date update_time;

    private Long tenantsid;

    public Long getId() {
        return id;
    }

    public String getArea() {
        return area;
    }

    public String getYear() {
        return year;
    }

    public String getAdjust_date() {
        return adjust_date;
    }

    public String getAdjust_type() {
        return adjust_type;
    }

    public String getCreate_by() {
        return create_by;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public String getUpdate_by() {
        return update_by;
    }

    public Date getUpdate_time() {
        return update_time;
    }

    public Long getTenantsid() {
        return tenantsid;
    }

    public WorkCalendar setId(final Long id) {
        this.id = id;
        return this;
    }

    public WorkCalendar setArea(final String area) {
        this.area = area;
        return this;
    }

    public WorkCalendar setYear(final String year) {
        this.year = year;
        return this;
    }

    public WorkCalendar setAdjust_date(final String adjust_date) {
        this.adjust_date = adjust_date;
        return this;
    }

    public WorkCalendar setAdjust_type(final String adjust_type) {
        this.adjust_type = adjust_type;
        return this;
    }

    public WorkCalendar setCreate_by(final String create_by) {
        this.create_by = create_by;
        return this;
    }

    public WorkCalendar setCreate_time(final Date create_time) {
        this.create_time = create_time;
        return this;
    }

    public WorkCalendar setUpdate_by(final String update_by) {
        this.update_by = update_by;
        return this;
    }

    public WorkCalendar setUpdate_time(final Date update_time) {
        this.update_time = update_time;
        return this;
    }

    /**
     * Like every setter here, it stores the argument unchanged and returns this so calls can be
     * chained.
     */
    public WorkCalendar setTenantsid(final Long tenantsid) {
        this.tenantsid = tenantsid;
        return this;
    }

    /**
     * Returns false at the first field pair that differs; a pair matches when both are null or
     * when equals holds, and adjust_date and year match only when their text is identical.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof WorkCalendar)) return false;
        final WorkCalendar other = (WorkCalendar) o;
        // Also asks the other object's canEqual, which keeps equality symmetric if a subclass
        // narrows canEqual.
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$tenantsid = this.getTenantsid();
        final Object other$tenantsid = other.getTenantsid();
        if (this$tenantsid == null ? other$tenantsid != null : !this$tenantsid.equals(other$tenantsid)) return false;
        final Object this$area = this.getArea();
        final Object other$area = other.getArea();
        if (this$area == null ? other$area != null : !this$area.equals(other$area)) return false;
        final Object this$year = this.getYear();
        final Object other$year = other.getYear();
        if (this$year == null ? other$year != null : !this$year.equals(other$year)) return false;
        final Object this$adjust_date = this.getAdjust_date();
        final Object other$adjust_date = other.getAdjust_date();
        if (this$adjust_date == null ? other$adjust_date != null : !this$adjust_date.equals(other$adjust_date))
            return false;
        final Object this$adjust_type = this.getAdjust_type();
        final Object other$adjust_type = other.getAdjust_type();
        if (this$adjust_type == null ? other$adjust_type != null : !this$adjust_type.equals(other$adjust_type))
            return false;
        final Object this$create_by = this.getCreate_by();
        final Object other$create_by = other.getCreate_by();
        if (this$create_by == null ? other$create_by != null : !this$create_by.equals(other$create_by)) return false;
        final Object this$create_time = this.getCreate_time();
        final Object other$create_time = other.getCreate_time();
        if (this$create_time == null ? other$create_time != null : !this$create_time.equals(other$create_time))
            return false;
        final Object this$update_by = this.getUpdate_by();
        final Object other$update_by = other.getUpdate_by();
        if (this$update_by == null ? other$update_by != null : !this$update_by.equals(other$update_by)) return false;
        final Object this$update_time = this.getUpdate_time();
        final Object other$update_time = other.getUpdate_time();
        if (this$update_time == null ? other$update_time != null : !this$update_time.equals(other$update_time))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof WorkCalendar;
    }

    /**
     * Seeds with 1, then for each field multiplies by 59 and adds that field's hash, or 43 for
     * null; with id and tenantsid null the first two steps give 102 and then 6061, and later steps
     * may overflow int and wrap silently.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $tenantsid = this.getTenantsid();
        result = result * PRIME + ($tenantsid == null ? 43 : $tenantsid.hashCode());
        final Object $area = this.getArea();
        result = result * PRIME + ($area == null ? 43 : $area.hashCode());
        final Object $year = this.getYear();
        result = result * PRIME + ($year == null ? 43 : $year.hashCode());
        final Object $adjust_date = this.getAdjust_date();
        result = result * PRIME + ($adjust_date == null ? 43 : $adjust_date.hashCode());
        final Object $adjust_type = this.getAdjust_type();
        result = result * PRIME + ($adjust_type == null ? 43 : $adjust_type.hashCode());
        final Object $create_by = this.getCreate_by();
        result = result * PRIME + ($create_by == null ? 43 : $create_by.hashCode());
        final Object $create_time = this.getCreate_time();
        result = result * PRIME + ($create_time == null ? 43 : $create_time.hashCode());
        final Object $update_by = this.getUpdate_by();
        result = result * PRIME + ($update_by == null ? 43 : $update_by.hashCode());
        final Object $update_time = this.getUpdate_time();
        result = result * PRIME + ($update_time == null ? 43 : $update_time.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field by name in declaration order; adjust_date appears exactly as stored,
        // null fields print as null, and the two Date fields use Date's own toString.
        return "WorkCalendar(id=" + this.getId() + ", area=" + this.getArea() + ", year=" + this.getYear() + ", adjust_date=" + this.getAdjust_date() + ", adjust_type=" + this.getAdjust_type() + ", create_by=" + this.getCreate_by() + ", create_time=" + this.getCreate_time() + ", update_by=" + this.getUpdate_by() + ", update_time=" + this.getUpdate_time() + ", tenantsid=" + this.getTenantsid() + ")";
    }
}
