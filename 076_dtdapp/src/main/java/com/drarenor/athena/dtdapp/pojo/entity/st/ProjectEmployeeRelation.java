/*
 * Holds one row of the st_project_employee_relation table as a mutable MyBatis-Plus entity,
 * pairing a project reference with an employee number and a role. Each field has a getter and a
 * setter that returns the same object, so a row can be built in one chained expression. equals and
 * hashCode cover every field through the getters in the same order, so equal objects hash alike,
 * and any setter call on an object stored in a hash-based collection changes its hash. Nothing is
 * checked or defaulted: every field starts null until set.
 */
package com.drarenor.athena.dtdapp.pojo.entity.st;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

/**
 * Maps the class to the st_project_employee_relation table; unannotated fields are mapped by their
 * names, so renaming one changes its column.
 */
@TableName("st_project_employee_relation")
public class ProjectEmployeeRelation {

    /**
     * Generated by the database on insert (IdType.AUTO) and null on a freshly built object; since
     * equals and hashCode include it, setting it changes both results.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * Held as a String, while Project.getId returns a Long, so comparing the two values with
     * equals gives false even when they spell the same number, and a conversion is needed to match
     * them.
     */
    private String project_id;

    private String employee_no;

    private String employee_role;

    private String create_by;

    private Date create_time;

    private String update_by;

    private Date update_time;

    /**
     * Checked second in equals, straight after id, before any of the other fields.
     */
    private Long tenantsid;

    public Long getId() {
        return id;
    }

    public String getProject_id() {
        return project_id;
    }

    public String getEmployee_no() {
        return employee_no;
    }

    public String getEmployee_role() {
        return employee_role;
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

    /**
     * Stores the argument as given, with no validation, and returns this for chaining, which is
     * the same for every setter here.
     */
    public ProjectEmployeeRelation setId(final Long id) {
        this.id = id;
        return this;
    }

    public ProjectEmployeeRelation setProject_id(final String project_id) {
        this.project_id = project_id;
        return this;
    }

    public ProjectEmployeeRelation setEmployee_no(final String employee_no) {
        this.employee_no = employee_no;
        return this;
    }

    public ProjectEmployeeRelation setEmployee_role(final String employee_role) {
        this.employee_role = employee_role;
        return this;
    }

    public ProjectEmployeeRelation setCreate_by(final String create_by) {
        this.create_by = create_by;
        return this;
    }

    public ProjectEmployeeRelation setCreate_time(final Date create_time) {
        this.create_time = create_time;
        return this;
    }

    public ProjectEmployeeRelation setUpdate_by(final String update_by) {
        this.update_by = update_by;
        return this;
    }

    public ProjectEmployeeRelation setUpdate_time(final Date update_time) {
        this.update_time = update_time;
        return this;
    }

    public ProjectEmployeeRelation setTenantsid(final Long tenantsid) {
        this.tenantsid = tenantsid;
        return this;
    }

    /**
     * Walks the fields in order and returns false at the first pair that differs; a pair matches
     * when both are null or when equals holds, so two objects with every field null are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ProjectEmployeeRelation)) return false;
        final ProjectEmployeeRelation other = (ProjectEmployeeRelation) o;
        // Also asks the other object's canEqual, so a subclass that narrows canEqual cannot
        // compare equal to a plain instance in one direction only.
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$tenantsid = this.getTenantsid();
        final Object other$tenantsid = other.getTenantsid();
        if (this$tenantsid == null ? other$tenantsid != null : !this$tenantsid.equals(other$tenantsid)) return false;
        final Object this$project_id = this.getProject_id();
        final Object other$project_id = other.getProject_id();
        if (this$project_id == null ? other$project_id != null : !this$project_id.equals(other$project_id))
            return false;
        final Object this$employee_no = this.getEmployee_no();
        final Object other$employee_no = other.getEmployee_no();
        if (this$employee_no == null ? other$employee_no != null : !this$employee_no.equals(other$employee_no))
            return false;
        final Object this$employee_role = this.getEmployee_role();
        final Object other$employee_role = other.getEmployee_role();
        if (this$employee_role == null ? other$employee_role != null : !this$employee_role.equals(other$employee_role))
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
        return other instanceof ProjectEmployeeRelation;
    }

    /**
     * Seeds with 1, then for each field multiplies by 59 and adds that field's hash, or 43 for
     * null; with id and tenantsid both null this gives 1*59+43=102 and then 102*59+43=6061, and
     * int overflow wraps without error.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $tenantsid = this.getTenantsid();
        result = result * PRIME + ($tenantsid == null ? 43 : $tenantsid.hashCode());
        final Object $project_id = this.getProject_id();
        result = result * PRIME + ($project_id == null ? 43 : $project_id.hashCode());
        final Object $employee_no = this.getEmployee_no();
        result = result * PRIME + ($employee_no == null ? 43 : $employee_no.hashCode());
        final Object $employee_role = this.getEmployee_role();
        result = result * PRIME + ($employee_role == null ? 43 : $employee_role.hashCode());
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
        // Lists every field by name in declaration order; null values print as null.
        return "ProjectEmployeeRelation(id=" + this.getId() + ", project_id=" + this.getProject_id() + ", employee_no=" + this.getEmployee_no() + ", employee_role=" + this.getEmployee_role() + ", create_by=" + this.getCreate_by() + ", create_time=" + this.getCreate_time() + ", update_by=" + this.getUpdate_by() + ", update_time=" + this.getUpdate_time() + ", tenantsid=" + this.getTenantsid() + ")";
    }
}
