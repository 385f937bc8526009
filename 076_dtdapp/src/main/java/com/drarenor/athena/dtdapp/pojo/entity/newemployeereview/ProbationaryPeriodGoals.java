/*
 * Carries one probationary-period goal row as a MyBatis-Plus entity on the
 * probationary_period_goals table. Plain void setters fill its eighteen fields, and equals,
 * hashCode and toString each read all eighteen through the getters. Value equality therefore
 * covers every column, the audit fields included. Besides its own id, each row holds
 * new_employees_review_detail_id and two tenant values, a Long tenantsid and a String tenant_id,
 * which are compared as separate fields.
 */
package com.drarenor.athena.dtdapp.pojo.entity.newemployeereview;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;

/**
 * The table name is fixed in this annotation, so a renamed table needs the name changed here as
 * well.
 */
@TableName("probationary_period_goals")
public class ProbationaryPeriodGoals {

    /**
     * IdType.AUTO leaves this id to the database's auto-increment on insert. Until then it is
     * null, so two unsaved goals whose other fields match compare equal.
     */
    @TableId(type = IdType.AUTO)
    private Long probationary_period_goals_id;
    private Long new_employees_review_detail_id;
    private Integer goal_id;
    private String goal_category;
    private String project_name;
    private String project_no;
    private String achieved_details;
    private String measurement_standard;
    /**
     * Weight is a BigDecimal, so its scale counts in both equals and hashCode. For example, 0.5
     * and 0.50 make two otherwise identical goals unequal.
     */
    private BigDecimal weight;
    /**
     * tenantsid (Long) and tenant_id (String) are separate columns. Nothing in this class keeps
     * them in step, and equals checks each one on its own.
     */
    private Long tenantsid;
    private String tenant_id;
    private String create_by;
    /**
     * create_date and modified_date use java.sql.Date, the JDBC type for SQL DATE. Their equals
     * compares the underlying millisecond value, so two values on the same day with different time
     * parts count as unequal.
     */
    private java.sql.Date create_date;
    private String modified_by;
    private java.sql.Date modified_date;
    private String creator_name;
    private String modifier_name;
    /**
     * Held as plain text, and this class does no format check on it.
     */
    private String owner_emp_email;

    public Long getProbationary_period_goals_id() {
        return probationary_period_goals_id;
    }

    public Long getNew_employees_review_detail_id() {
        return new_employees_review_detail_id;
    }

    public Integer getGoal_id() {
        return goal_id;
    }

    public String getGoal_category() {
        return goal_category;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getProject_no() {
        return project_no;
    }

    public String getAchieved_details() {
        return achieved_details;
    }

    public String getMeasurement_standard() {
        return measurement_standard;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public Long getTenantsid() {
        return tenantsid;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public String getCreate_by() {
        return create_by;
    }

    public java.sql.Date getCreate_date() {
        return create_date;
    }

    public String getModified_by() {
        return modified_by;
    }

    public java.sql.Date getModified_date() {
        return modified_date;
    }

    public String getCreator_name() {
        return creator_name;
    }

    public String getModifier_name() {
        return modifier_name;
    }

    public String getOwner_emp_email() {
        return owner_emp_email;
    }

    /**
     * Unlike the setters on RecipientInfo, these return void, so each value is set in its own
     * statement and cannot be chained.
     */
    public void setProbationary_period_goals_id(final Long probationary_period_goals_id) {
        this.probationary_period_goals_id = probationary_period_goals_id;
    }

    public void setNew_employees_review_detail_id(final Long new_employees_review_detail_id) {
        this.new_employees_review_detail_id = new_employees_review_detail_id;
    }

    public void setGoal_id(final Integer goal_id) {
        this.goal_id = goal_id;
    }

    public void setGoal_category(final String goal_category) {
        this.goal_category = goal_category;
    }

    public void setProject_name(final String project_name) {
        this.project_name = project_name;
    }

    public void setProject_no(final String project_no) {
        this.project_no = project_no;
    }

    public void setAchieved_details(final String achieved_details) {
        this.achieved_details = achieved_details;
    }

    public void setMeasurement_standard(final String measurement_standard) {
        this.measurement_standard = measurement_standard;
    }

    public void setWeight(final BigDecimal weight) {
        this.weight = weight;
    }

    public void setTenantsid(final Long tenantsid) {
        this.tenantsid = tenantsid;
    }

    public void setTenant_id(final String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public void setCreate_by(final String create_by) {
        this.create_by = create_by;
    }

    public void setCreate_date(final java.sql.Date create_date) {
        this.create_date = create_date;
    }

    public void setModified_by(final String modified_by) {
        this.modified_by = modified_by;
    }

    public void setModified_date(final java.sql.Date modified_date) {
        this.modified_date = modified_date;
    }

    public void setCreator_name(final String creator_name) {
        this.creator_name = creator_name;
    }

    public void setModifier_name(final String modifier_name) {
        this.modifier_name = modifier_name;
    }

    public void setOwner_emp_email(final String owner_emp_email) {
        this.owner_emp_email = owner_emp_email;
    }

    /**
     * Compares fields in a fixed order and returns false at the first pair that differs. A pair
     * matches when both values are null or the first value's equals accepts the second.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ProbationaryPeriodGoals)) return false;
        final ProbationaryPeriodGoals other = (ProbationaryPeriodGoals) o;
        // Calling canEqual on the other object keeps the check symmetric if a subclass narrows
        // what it may equal.
        if (!other.canEqual((Object) this)) return false;
        final Object this$probationary_period_goals_id = this.getProbationary_period_goals_id();
        final Object other$probationary_period_goals_id = other.getProbationary_period_goals_id();
        if (this$probationary_period_goals_id == null ? other$probationary_period_goals_id != null : !this$probationary_period_goals_id.equals(other$probationary_period_goals_id))
            return false;
        final Object this$new_employees_review_detail_id = this.getNew_employees_review_detail_id();
        final Object other$new_employees_review_detail_id = other.getNew_employees_review_detail_id();
        if (this$new_employees_review_detail_id == null ? other$new_employees_review_detail_id != null : !this$new_employees_review_detail_id.equals(other$new_employees_review_detail_id))
            return false;
        final Object this$goal_id = this.getGoal_id();
        final Object other$goal_id = other.getGoal_id();
        if (this$goal_id == null ? other$goal_id != null : !this$goal_id.equals(other$goal_id)) return false;
        // tenantsid is compared ahead of its declaration position, right after the ids. The order
        // only decides which mismatch ends the method first, not whether the method returns true
        // or false.
        final Object this$tenantsid = this.getTenantsid();
        final Object other$tenantsid = other.getTenantsid();
        if (this$tenantsid == null ? other$tenantsid != null : !this$tenantsid.equals(other$tenantsid)) return false;
        final Object this$goal_category = this.getGoal_category();
        final Object other$goal_category = other.getGoal_category();
        if (this$goal_category == null ? other$goal_category != null : !this$goal_category.equals(other$goal_category))
            return false;
        final Object this$project_name = this.getProject_name();
        final Object other$project_name = other.getProject_name();
        if (this$project_name == null ? other$project_name != null : !this$project_name.equals(other$project_name))
            return false;
        final Object this$project_no = this.getProject_no();
        final Object other$project_no = other.getProject_no();
        if (this$project_no == null ? other$project_no != null : !this$project_no.equals(other$project_no))
            return false;
        final Object this$achieved_details = this.getAchieved_details();
        final Object other$achieved_details = other.getAchieved_details();
        if (this$achieved_details == null ? other$achieved_details != null : !this$achieved_details.equals(other$achieved_details))
            return false;
        final Object this$measurement_standard = this.getMeasurement_standard();
        final Object other$measurement_standard = other.getMeasurement_standard();
        if (this$measurement_standard == null ? other$measurement_standard != null : !this$measurement_standard.equals(other$measurement_standard))
            return false;
        final Object this$weight = this.getWeight();
        final Object other$weight = other.getWeight();
        // BigDecimal.equals counts scale, so weights 1.0 and 1.00 are unequal here even though
        // compareTo reports them as the same amount.
        if (this$weight == null ? other$weight != null : !this$weight.equals(other$weight)) return false;
        final Object this$tenant_id = this.getTenant_id();
        final Object other$tenant_id = other.getTenant_id();
        if (this$tenant_id == null ? other$tenant_id != null : !this$tenant_id.equals(other$tenant_id)) return false;
        final Object this$create_by = this.getCreate_by();
        final Object other$create_by = other.getCreate_by();
        if (this$create_by == null ? other$create_by != null : !this$create_by.equals(other$create_by)) return false;
        final Object this$create_date = this.getCreate_date();
        final Object other$create_date = other.getCreate_date();
        if (this$create_date == null ? other$create_date != null : !this$create_date.equals(other$create_date))
            return false;
        final Object this$modified_by = this.getModified_by();
        final Object other$modified_by = other.getModified_by();
        if (this$modified_by == null ? other$modified_by != null : !this$modified_by.equals(other$modified_by))
            return false;
        final Object this$modified_date = this.getModified_date();
        final Object other$modified_date = other.getModified_date();
        if (this$modified_date == null ? other$modified_date != null : !this$modified_date.equals(other$modified_date))
            return false;
        final Object this$creator_name = this.getCreator_name();
        final Object other$creator_name = other.getCreator_name();
        if (this$creator_name == null ? other$creator_name != null : !this$creator_name.equals(other$creator_name))
            return false;
        final Object this$modifier_name = this.getModifier_name();
        final Object other$modifier_name = other.getModifier_name();
        if (this$modifier_name == null ? other$modifier_name != null : !this$modifier_name.equals(other$modifier_name))
            return false;
        final Object this$owner_emp_email = this.getOwner_emp_email();
        final Object other$owner_emp_email = other.getOwner_emp_email();
        if (this$owner_emp_email == null ? other$owner_emp_email != null : !this$owner_emp_email.equals(other$owner_emp_email))
            return false;
        // Reached only when all eighteen pairs matched.
        return true;
    }

    /**
     * A subclass can override this to stop its instances from equaling plain
     * ProbationaryPeriodGoals objects, and equals checks it on the other side.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ProbationaryPeriodGoals;
    }

    /**
     * Folds the same eighteen fields as equals and in the same order. The result starts at 1, and
     * each step sets result to result*59 plus the field's hash, or plus 43 when the field is null.
     * For a new goal with only goal_id = 2 set, the first step gives 1*59+43 = 102 and the second
     * gives 102*59+43 = 6061. The third step gives 6061*59+2 = 357601, and values past the int
     * range wrap.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $probationary_period_goals_id = this.getProbationary_period_goals_id();
        result = result * PRIME + ($probationary_period_goals_id == null ? 43 : $probationary_period_goals_id.hashCode());
        final Object $new_employees_review_detail_id = this.getNew_employees_review_detail_id();
        result = result * PRIME + ($new_employees_review_detail_id == null ? 43 : $new_employees_review_detail_id.hashCode());
        final Object $goal_id = this.getGoal_id();
        result = result * PRIME + ($goal_id == null ? 43 : $goal_id.hashCode());
        final Object $tenantsid = this.getTenantsid();
        result = result * PRIME + ($tenantsid == null ? 43 : $tenantsid.hashCode());
        final Object $goal_category = this.getGoal_category();
        result = result * PRIME + ($goal_category == null ? 43 : $goal_category.hashCode());
        final Object $project_name = this.getProject_name();
        result = result * PRIME + ($project_name == null ? 43 : $project_name.hashCode());
        final Object $project_no = this.getProject_no();
        result = result * PRIME + ($project_no == null ? 43 : $project_no.hashCode());
        final Object $achieved_details = this.getAchieved_details();
        result = result * PRIME + ($achieved_details == null ? 43 : $achieved_details.hashCode());
        final Object $measurement_standard = this.getMeasurement_standard();
        result = result * PRIME + ($measurement_standard == null ? 43 : $measurement_standard.hashCode());
        // The hash of weight depends on its scale, which matches how equals treats it. For
        // example, 1.0 and 1.00 also produce different hashes.
        final Object $weight = this.getWeight();
        result = result * PRIME + ($weight == null ? 43 : $weight.hashCode());
        final Object $tenant_id = this.getTenant_id();
        result = result * PRIME + ($tenant_id == null ? 43 : $tenant_id.hashCode());
        final Object $create_by = this.getCreate_by();
        result = result * PRIME + ($create_by == null ? 43 : $create_by.hashCode());
        final Object $create_date = this.getCreate_date();
        result = result * PRIME + ($create_date == null ? 43 : $create_date.hashCode());
        final Object $modified_by = this.getModified_by();
        result = result * PRIME + ($modified_by == null ? 43 : $modified_by.hashCode());
        final Object $modified_date = this.getModified_date();
        result = result * PRIME + ($modified_date == null ? 43 : $modified_date.hashCode());
        final Object $creator_name = this.getCreator_name();
        result = result * PRIME + ($creator_name == null ? 43 : $creator_name.hashCode());
        final Object $modifier_name = this.getModifier_name();
        result = result * PRIME + ($modifier_name == null ? 43 : $modifier_name.hashCode());
        final Object $owner_emp_email = this.getOwner_emp_email();
        result = result * PRIME + ($owner_emp_email == null ? 43 : $owner_emp_email.hashCode());
        // Every field feeds the hash, so editing any field of a goal held in a HashSet, or used as
        // a HashMap key, leaves it under its old hash. Lookups then no longer find it.
        return result;
    }

    /**
     * Lists the fields in declaration order rather than in the order equals uses, printing null
     * for unset fields. Long text such as achieved_details and owner_emp_email appears in full.
     */
    @Override
    public String toString() {
        return "ProbationaryPeriodGoals(probationary_period_goals_id=" + this.getProbationary_period_goals_id() + ", new_employees_review_detail_id=" + this.getNew_employees_review_detail_id() + ", goal_id=" + this.getGoal_id() + ", goal_category=" + this.getGoal_category() + ", project_name=" + this.getProject_name() + ", project_no=" + this.getProject_no() + ", achieved_details=" + this.getAchieved_details() + ", measurement_standard=" + this.getMeasurement_standard() + ", weight=" + this.getWeight() + ", tenantsid=" + this.getTenantsid() + ", tenant_id=" + this.getTenant_id() + ", create_by=" + this.getCreate_by() + ", create_date=" + this.getCreate_date() + ", modified_by=" + this.getModified_by() + ", modified_date=" + this.getModified_date() + ", creator_name=" + this.getCreator_name() + ", modifier_name=" + this.getModifier_name() + ", owner_emp_email=" + this.getOwner_emp_email() + ")";
    }
}
