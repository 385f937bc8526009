/*
 * Holds one row of the employee_entry_info table as a mutable bean that MyBatis-Plus maps to that
 * table, with an auto-increment id. The fields record an employee's number, name, login and
 * e-mail, the manager's number, name and e-mail, six java.util.Date values, a task status kept as
 * free text, and two attachment ids. Setters return the instance so assignments chain. equals,
 * hashCode and toString each walk all seventeen instance fields in declaration order, so a
 * difference in any one of them, id and dates included, makes two instances unequal and usually
 * changes the hash.
 */
package com.drarenor.athena.dtdapp.pojo.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

@TableName(value = "employee_entry_info")
public class EmployeeEntryInfo implements Serializable {

    /**
     * Keeping this at 1L lets serialized instances be read back after fields are added or removed;
     * fields absent from the stream come back as null.
     */
    private static final long serialVersionUID=1L;
    /**
     * Left null on a new instance so the database's auto-increment column supplies the value on
     * insert.
     */
    @TableId(type=IdType.AUTO)
    private Long id;
    /**
     * Held as a String, so values keep any leading zeros and are compared as text, not as numbers.
     */
    private String emp_no;
    private String emp_name;
    private String login_name;
    /**
     * A java.util.Date holds a full instant to the millisecond, not just a calendar day, so two
     * values on the same day but with different times are unequal.
     */
    private Date entry_date;
    private String manager_no;
    private String manager_name;
    private Date report_submit_date;
    private Date work_report_approval_date;
    private Date probation_date;
    private String emp_email;
    private String manager_email;
    /**
     * Free text: this class does not restrict it to any fixed set of values.
     */
    private String task_status;
    /**
     * Plain fields: nothing in this class fills them, so they stay null unless a caller sets them.
     */
    private Date create_date;
    private Date update_date;
    /**
     * Attachment references are kept as String ids, not as file contents.
     */
    private String report_attachment_id;
    private String work_report_attachment_id;

    /**
     * Every getter returns the stored value directly, so unset fields read as null and returned
     * Dates are the live objects held by this entity.
     */
    public Long getId() {
        return id;
    }

    public String getEmp_no() {
        return emp_no;
    }

    public String getEmp_name() {
        return emp_name;
    }

    public String getLogin_name() {
        return login_name;
    }

    public Date getEntry_date() {
        return entry_date;
    }

    public String getManager_no() {
        return manager_no;
    }

    public String getManager_name() {
        return manager_name;
    }

    public Date getReport_submit_date() {
        return report_submit_date;
    }

    public Date getWork_report_approval_date() {
        return work_report_approval_date;
    }

    public Date getProbation_date() {
        return probation_date;
    }

    public String getEmp_email() {
        return emp_email;
    }

    public String getManager_email() {
        return manager_email;
    }

    public String getTask_status() {
        return task_status;
    }

    public Date getCreate_date() {
        return create_date;
    }

    public Date getUpdate_date() {
        return update_date;
    }

    public String getReport_attachment_id() {
        return report_attachment_id;
    }

    public String getWork_report_attachment_id() {
        return work_report_attachment_id;
    }

    /**
     * Every setter stores its argument without checks and returns this, so a caller can write new
     * EmployeeEntryInfo().setEmp_no(n).setEmp_name(m) in one expression; null is accepted and
     * clears the field.
     */
    public EmployeeEntryInfo setId(final Long id) {
        this.id = id;
        return this;
    }

    public EmployeeEntryInfo setEmp_no(final String emp_no) {
        this.emp_no = emp_no;
        return this;
    }

    public EmployeeEntryInfo setEmp_name(final String emp_name) {
        this.emp_name = emp_name;
        return this;
    }

    public EmployeeEntryInfo setLogin_name(final String login_name) {
        this.login_name = login_name;
        return this;
    }

    /**
     * Keeps the caller's Date reference, so mutating that Date afterwards also changes this entity
     * and its hashCode.
     */
    public EmployeeEntryInfo setEntry_date(final Date entry_date) {
        this.entry_date = entry_date;
        return this;
    }

    public EmployeeEntryInfo setManager_no(final String manager_no) {
        this.manager_no = manager_no;
        return this;
    }

    public EmployeeEntryInfo setManager_name(final String manager_name) {
        this.manager_name = manager_name;
        return this;
    }

    public EmployeeEntryInfo setReport_submit_date(final Date report_submit_date) {
        this.report_submit_date = report_submit_date;
        return this;
    }

    public EmployeeEntryInfo setWork_report_approval_date(final Date work_report_approval_date) {
        this.work_report_approval_date = work_report_approval_date;
        return this;
    }

    public EmployeeEntryInfo setProbation_date(final Date probation_date) {
        this.probation_date = probation_date;
        return this;
    }

    public EmployeeEntryInfo setEmp_email(final String emp_email) {
        this.emp_email = emp_email;
        return this;
    }

    public EmployeeEntryInfo setManager_email(final String manager_email) {
        this.manager_email = manager_email;
        return this;
    }

    public EmployeeEntryInfo setTask_status(final String task_status) {
        this.task_status = task_status;
        return this;
    }

    public EmployeeEntryInfo setCreate_date(final Date create_date) {
        this.create_date = create_date;
        return this;
    }

    public EmployeeEntryInfo setUpdate_date(final Date update_date) {
        this.update_date = update_date;
        return this;
    }

    public EmployeeEntryInfo setReport_attachment_id(final String report_attachment_id) {
        this.report_attachment_id = report_attachment_id;
        return this;
    }

    public EmployeeEntryInfo setWork_report_attachment_id(final String work_report_attachment_id) {
        this.work_report_attachment_id = work_report_attachment_id;
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        // Same object means equal, with no field comparison needed.
        if (o == this) return true;
        // A null argument fails instanceof, so the method returns false rather than throwing.
        if (!(o instanceof EmployeeEntryInfo)) return false;
        final EmployeeEntryInfo other = (EmployeeEntryInfo) o;
        // Delegating to the other side's canEqual keeps the relation symmetric when either object
        // is a subclass that narrows canEqual to its own type.
        if (!other.canEqual((Object) this)) return false;
        // Each field comparison is null-safe: two nulls match, null against a value does not, and
        // the method returns false at the first field that differs.
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Including id means an instance before insert, with id null, never equals the same data
        // after the database has assigned a key.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$emp_no = this.getEmp_no();
        final Object other$emp_no = other.getEmp_no();
        if (this$emp_no == null ? other$emp_no != null : !this$emp_no.equals(other$emp_no)) return false;
        final Object this$emp_name = this.getEmp_name();
        final Object other$emp_name = other.getEmp_name();
        if (this$emp_name == null ? other$emp_name != null : !this$emp_name.equals(other$emp_name)) return false;
        final Object this$login_name = this.getLogin_name();
        final Object other$login_name = other.getLogin_name();
        if (this$login_name == null ? other$login_name != null : !this$login_name.equals(other$login_name))
            return false;
        final Object this$entry_date = this.getEntry_date();
        final Object other$entry_date = other.getEntry_date();
        if (this$entry_date == null ? other$entry_date != null : !this$entry_date.equals(other$entry_date))
            return false;
        final Object this$manager_no = this.getManager_no();
        final Object other$manager_no = other.getManager_no();
        if (this$manager_no == null ? other$manager_no != null : !this$manager_no.equals(other$manager_no))
            return false;
        final Object this$manager_name = this.getManager_name();
        final Object other$manager_name = other.getManager_name();
        if (this$manager_name == null ? other$manager_name != null : !this$manager_name.equals(other$manager_name))
            return false;
        final Object this$report_submit_date = this.getReport_submit_date();
        final Object other$report_submit_date = other.getReport_submit_date();
        if (this$report_submit_date == null ? other$report_submit_date != null : !this$report_submit_date.equals(other$report_submit_date))
            return false;
        final Object this$work_report_approval_date = this.getWork_report_approval_date();
        final Object other$work_report_approval_date = other.getWork_report_approval_date();
        if (this$work_report_approval_date == null ? other$work_report_approval_date != null : !this$work_report_approval_date.equals(other$work_report_approval_date))
            return false;
        final Object this$probation_date = this.getProbation_date();
        final Object other$probation_date = other.getProbation_date();
        if (this$probation_date == null ? other$probation_date != null : !this$probation_date.equals(other$probation_date))
            return false;
        final Object this$emp_email = this.getEmp_email();
        final Object other$emp_email = other.getEmp_email();
        if (this$emp_email == null ? other$emp_email != null : !this$emp_email.equals(other$emp_email)) return false;
        final Object this$manager_email = this.getManager_email();
        final Object other$manager_email = other.getManager_email();
        if (this$manager_email == null ? other$manager_email != null : !this$manager_email.equals(other$manager_email))
            return false;
        final Object this$task_status = this.getTask_status();
        final Object other$task_status = other.getTask_status();
        // Status strings compare exactly, so case or whitespace differences count as a mismatch.
        if (this$task_status == null ? other$task_status != null : !this$task_status.equals(other$task_status))
            return false;
        final Object this$create_date = this.getCreate_date();
        final Object other$create_date = other.getCreate_date();
        if (this$create_date == null ? other$create_date != null : !this$create_date.equals(other$create_date))
            return false;
        final Object this$update_date = this.getUpdate_date();
        final Object other$update_date = other.getUpdate_date();
        if (this$update_date == null ? other$update_date != null : !this$update_date.equals(other$update_date))
            return false;
        final Object this$report_attachment_id = this.getReport_attachment_id();
        final Object other$report_attachment_id = other.getReport_attachment_id();
        if (this$report_attachment_id == null ? other$report_attachment_id != null : !this$report_attachment_id.equals(other$report_attachment_id))
            return false;
        final Object this$work_report_attachment_id = this.getWork_report_attachment_id();
        final Object other$work_report_attachment_id = other.getWork_report_attachment_id();
        if (this$work_report_attachment_id == null ? other$work_report_attachment_id != null : !this$work_report_attachment_id.equals(other$work_report_attachment_id))
            return false;
        // Reached only after all seventeen fields have matched.
        return true;
    }

    /**
     * Subclasses that add state to equality should override this to check for their own type, so
     * that equals stays symmetric across the hierarchy.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof EmployeeEntryInfo;
    }

    @Override
    public int hashCode() {
        // Builds the hash as result = result * 59 + fieldHash for each field in turn, adding 43
        // for a null field. For example, an empty instance gives 1*59+43 = 102 after id and
        // 102*59+43 = 6061 after emp_no; later steps overflow int and wrap, which keeps the result
        // repeatable.
        final int PRIME = 59;
        int result = 1;
        // Covers the same seventeen fields as equals, so equal instances hash alike; because
        // setters change the result, an instance should not be mutated while it is held as a key
        // in a hash-based collection.
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $emp_no = this.getEmp_no();
        result = result * PRIME + ($emp_no == null ? 43 : $emp_no.hashCode());
        final Object $emp_name = this.getEmp_name();
        result = result * PRIME + ($emp_name == null ? 43 : $emp_name.hashCode());
        final Object $login_name = this.getLogin_name();
        result = result * PRIME + ($login_name == null ? 43 : $login_name.hashCode());
        final Object $entry_date = this.getEntry_date();
        result = result * PRIME + ($entry_date == null ? 43 : $entry_date.hashCode());
        final Object $manager_no = this.getManager_no();
        result = result * PRIME + ($manager_no == null ? 43 : $manager_no.hashCode());
        final Object $manager_name = this.getManager_name();
        result = result * PRIME + ($manager_name == null ? 43 : $manager_name.hashCode());
        final Object $report_submit_date = this.getReport_submit_date();
        result = result * PRIME + ($report_submit_date == null ? 43 : $report_submit_date.hashCode());
        final Object $work_report_approval_date = this.getWork_report_approval_date();
        result = result * PRIME + ($work_report_approval_date == null ? 43 : $work_report_approval_date.hashCode());
        final Object $probation_date = this.getProbation_date();
        result = result * PRIME + ($probation_date == null ? 43 : $probation_date.hashCode());
        final Object $emp_email = this.getEmp_email();
        result = result * PRIME + ($emp_email == null ? 43 : $emp_email.hashCode());
        final Object $manager_email = this.getManager_email();
        result = result * PRIME + ($manager_email == null ? 43 : $manager_email.hashCode());
        final Object $task_status = this.getTask_status();
        result = result * PRIME + ($task_status == null ? 43 : $task_status.hashCode());
        final Object $create_date = this.getCreate_date();
        result = result * PRIME + ($create_date == null ? 43 : $create_date.hashCode());
        final Object $update_date = this.getUpdate_date();
        result = result * PRIME + ($update_date == null ? 43 : $update_date.hashCode());
        final Object $report_attachment_id = this.getReport_attachment_id();
        result = result * PRIME + ($report_attachment_id == null ? 43 : $report_attachment_id.hashCode());
        final Object $work_report_attachment_id = this.getWork_report_attachment_id();
        result = result * PRIME + ($work_report_attachment_id == null ? 43 : $work_report_attachment_id.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists every field as name=value in declaration order, nulls as the text null and Dates
        // in the JVM's default time zone, so the output includes names and e-mail addresses
        // whenever it is logged.
        return "EmployeeEntryInfo(id=" + this.getId() + ", emp_no=" + this.getEmp_no() + ", emp_name=" + this.getEmp_name() + ", login_name=" + this.getLogin_name() + ", entry_date=" + this.getEntry_date() + ", manager_no=" + this.getManager_no() + ", manager_name=" + this.getManager_name() + ", report_submit_date=" + this.getReport_submit_date() + ", work_report_approval_date=" + this.getWork_report_approval_date() + ", probation_date=" + this.getProbation_date() + ", emp_email=" + this.getEmp_email() + ", manager_email=" + this.getManager_email() + ", task_status=" + this.getTask_status() + ", create_date=" + this.getCreate_date() + ", update_date=" + this.getUpdate_date() + ", report_attachment_id=" + this.getReport_attachment_id() + ", work_report_attachment_id=" + this.getWork_report_attachment_id() + ")";
    }
}
