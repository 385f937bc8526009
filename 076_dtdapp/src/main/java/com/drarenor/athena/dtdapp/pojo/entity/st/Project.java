/*
 * Holds one row of the st_project table as a mutable MyBatis-Plus entity, with each column as a
 * private field behind a getter and a setter that returns the same object so calls can be chained.
 * equals, hashCode and toString read every field through the getters, so two instances with the
 * same values are equal, and that includes two new objects whose id is still null. hashCode
 * combines the same fields as equals, in the same order, which keeps equal objects on equal
 * hashes. Nothing is checked or defaulted: every field starts null until a setter fills it.
 */
package com.drarenor.athena.dtdapp.pojo.entity.st;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

/**
 * Binds the class to the st_project table for MyBatis-Plus mappers; fields without their own
 * annotation are mapped by their names, so renaming a field changes the column it is read from and
 * written to.
 */
@TableName("st_project")
public class Project {

    /**
     * Primary key whose value the database generates on insert (IdType.AUTO); it is null on a
     * newly built object until set, and because equals and hashCode include it, setting it changes
     * both results, so it should not change while the object sits in a hash-based collection.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private String project_code;

    private String project_name;

    private String project_type;

    private String manage_status;

    private String create_by;

    private Date create_time;

    private String update_by;

    private Date update_time;

    /**
     * Compared second in equals, right after id, so two rows with the same id but different
     * tenantsid values are unequal.
     */
    private Long tenantsid;

    public Long getId() {
        return id;
    }

    public String getProject_code() {
        return project_code;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getProject_type() {
        return project_type;
    }

    public String getManage_status() {
        return manage_status;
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
     * Every setter stores the argument as given, with no null or format check, and returns this so
     * several fields can be set in one chained expression.
     */
    public Project setId(final Long id) {
        this.id = id;
        return this;
    }

    public Project setProject_code(final String project_code) {
        this.project_code = project_code;
        return this;
    }

    public Project setProject_name(final String project_name) {
        this.project_name = project_name;
        return this;
    }

    public Project setProject_type(final String project_type) {
        this.project_type = project_type;
        return this;
    }

    public Project setManage_status(final String manage_status) {
        this.manage_status = manage_status;
        return this;
    }

    public Project setCreate_by(final String create_by) {
        this.create_by = create_by;
        return this;
    }

    public Project setCreate_time(final Date create_time) {
        this.create_time = create_time;
        return this;
    }

    public Project setUpdate_by(final String update_by) {
        this.update_by = update_by;
        return this;
    }

    public Project setUpdate_time(final Date update_time) {
        this.update_time = update_time;
        return this;
    }

    public Project setTenantsid(final Long tenantsid) {
        this.tenantsid = tenantsid;
        return this;
    }

    /**
     * Compares every field pair null-safely: a pair matches when both are null or when the first
     * equals the second, and the first mismatch returns false without checking the rest.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Project)) return false;
        final Project other = (Project) o;
        // Asking the other object's canEqual as well as checking instanceof keeps equality
        // symmetric if a subclass overrides canEqual to reject plain Project instances.
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Null-safe test: it fails if exactly one id is null, or if both are set and Long.equals
        // says they differ.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$tenantsid = this.getTenantsid();
        final Object other$tenantsid = other.getTenantsid();
        if (this$tenantsid == null ? other$tenantsid != null : !this$tenantsid.equals(other$tenantsid)) return false;
        final Object this$project_code = this.getProject_code();
        final Object other$project_code = other.getProject_code();
        if (this$project_code == null ? other$project_code != null : !this$project_code.equals(other$project_code))
            return false;
        final Object this$project_name = this.getProject_name();
        final Object other$project_name = other.getProject_name();
        if (this$project_name == null ? other$project_name != null : !this$project_name.equals(other$project_name))
            return false;
        final Object this$project_type = this.getProject_type();
        final Object other$project_type = other.getProject_type();
        if (this$project_type == null ? other$project_type != null : !this$project_type.equals(other$project_type))
            return false;
        final Object this$manage_status = this.getManage_status();
        final Object other$manage_status = other.getManage_status();
        if (this$manage_status == null ? other$manage_status != null : !this$manage_status.equals(other$manage_status))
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
        return other instanceof Project;
    }

    /**
     * Seeds the result with 1 and, for each field, multiplies by 59 and adds the field's hash, or
     * 43 for null; with id and tenantsid both null the first two steps give 1*59+43=102, then
     * 102*59+43=6061, and int overflow simply wraps.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $tenantsid = this.getTenantsid();
        result = result * PRIME + ($tenantsid == null ? 43 : $tenantsid.hashCode());
        final Object $project_code = this.getProject_code();
        result = result * PRIME + ($project_code == null ? 43 : $project_code.hashCode());
        final Object $project_name = this.getProject_name();
        result = result * PRIME + ($project_name == null ? 43 : $project_name.hashCode());
        final Object $project_type = this.getProject_type();
        result = result * PRIME + ($project_type == null ? 43 : $project_type.hashCode());
        final Object $manage_status = this.getManage_status();
        result = result * PRIME + ($manage_status == null ? 43 : $manage_status.hashCode());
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
        // Concatenates every field in declaration order; null fields print as the text null, and
        // the dates use Date's own toString format.
        return "Project(id=" + this.getId() + ", project_code=" + this.getProject_code() + ", project_name=" + this.getProject_name() + ", project_type=" + this.getProject_type() + ", manage_status=" + this.getManage_status() + ", create_by=" + this.getCreate_by() + ", create_time=" + this.getCreate_time() + ", update_by=" + this.getUpdate_by() + ", update_time=" + this.getUpdate_time() + ", tenantsid=" + this.getTenantsid() + ")";
    }
}
