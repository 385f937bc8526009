/*
 * Holds one row of the dor_dod_info table as a mutable bean. MyBatis-Plus maps the class to that
 * table and maps the id to an auto-increment key. The fields carry the sprint, batch and
 * requirement, the three assigned roles with their ids and names, the four DOR/DOD values, and
 * audit data. Callers fill an instance through setters that return the same object, so several
 * assignments can be chained. equals, hashCode and toString each read all twenty instance fields
 * through their getters in declaration order, so two instances match only when every one of those
 * fields matches.
 */
package com.drarenor.athena.dtdapp.pojo.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

@TableName(value = "dor_dod_info")
public class DorDodInfo implements Serializable {
    /**
     * Fixed serialization version: while it stays 1L, Java deserialization still accepts a stream
     * written before fields were added or removed, leaving any field absent from the stream at its
     * default value.
     */
    private static final long serialVersionUID=1L;
    /**
     * 主键,id
     */
    @TableId(type=IdType.AUTO)
    private Long id;
    /**
     * sprint编号
     */
    private String sprint;
    /**
     * 计划批次号
     */
    private String batch_no;
    /**
     * 需求编号
     */
    private String requirement_no;
    /**
     * 需求名称
     */
    private String requirement_name;
    /**
     * 优先级
     */
    private String priority;
    /**
     * 首席架构师Id
     */
    private String architect_id;
    /**
     * 首席架构师
     */
    private String architect_name;
    /**
     * 开发工程师ID
     */
    private String developer_id;
    /**
     * 开发工程师
     */
    private String developer_name;
    /**
     * 测试工程师ID
     */
    private String qc_id;
    /**
     * 测试工程师
     */
    private String qc_name;
    /**
     * 研发DOR
     */
    private String develop_dor;
    /**
     * 研发DOD
     */
    private String develop_dod;
    /**
     * 测试DOR
     */
    private String qc_dor;
    /**
     * 测试DOD
     */
    private String qc_dod;
    /**
     * 创建人
     */
    private String create_by;
    /**
     * 创建时间
     */
    private Date create_time;
    /**
     * 更新时间
     */
    private Date update_time;
    /**
     * 调用链路
     */
    private String trace_id;

    /**
     * Getters hand back the stored value as is, with no defaulting, so any field not yet set reads
     * as null.
     */
    public Long getId() {
        return id;
    }

    public String getSprint() {
        return sprint;
    }

    public String getBatch_no() {
        return batch_no;
    }

    public String getRequirement_no() {
        return requirement_no;
    }

    public String getRequirement_name() {
        return requirement_name;
    }

    public String getPriority() {
        return priority;
    }

    public String getArchitect_id() {
        return architect_id;
    }

    public String getArchitect_name() {
        return architect_name;
    }

    public String getDeveloper_id() {
        return developer_id;
    }

    public String getDeveloper_name() {
        return developer_name;
    }

    public String getQc_id() {
        return qc_id;
    }

    public String getQc_name() {
        return qc_name;
    }

    public String getDevelop_dor() {
        return develop_dor;
    }

    public String getDevelop_dod() {
        return develop_dod;
    }

    public String getQc_dor() {
        return qc_dor;
    }

    public String getQc_dod() {
        return qc_dod;
    }

    public String getCreate_by() {
        return create_by;
    }

    /**
     * Returns the stored Date object itself, so a caller that mutates it also changes this
     * entity's state and its hashCode.
     */
    public Date getCreate_time() {
        return create_time;
    }

    public Date getUpdate_time() {
        return update_time;
    }

    public String getTrace_id() {
        return trace_id;
    }

    /**
     * Each setter stores its argument unchanged, null included, and returns this so calls chain,
     * as in new DorDodInfo().setSprint(s).setBatch_no(b); nothing is validated, trimmed or checked
     * for length at this level.
     */
    public DorDodInfo setId(final Long id) {
        this.id = id;
        return this;
    }

    public DorDodInfo setSprint(final String sprint) {
        this.sprint = sprint;
        return this;
    }

    public DorDodInfo setBatch_no(final String batch_no) {
        this.batch_no = batch_no;
        return this;
    }

    public DorDodInfo setRequirement_no(final String requirement_no) {
        this.requirement_no = requirement_no;
        return this;
    }

    public DorDodInfo setRequirement_name(final String requirement_name) {
        this.requirement_name = requirement_name;
        return this;
    }

    /**
     * Priority is kept as free text, so no ordering or allowed range is enforced here.
     */
    public DorDodInfo setPriority(final String priority) {
        this.priority = priority;
        return this;
    }

    public DorDodInfo setArchitect_id(final String architect_id) {
        this.architect_id = architect_id;
        return this;
    }

    public DorDodInfo setArchitect_name(final String architect_name) {
        this.architect_name = architect_name;
        return this;
    }

    public DorDodInfo setDeveloper_id(final String developer_id) {
        this.developer_id = developer_id;
        return this;
    }

    public DorDodInfo setDeveloper_name(final String developer_name) {
        this.developer_name = developer_name;
        return this;
    }

    public DorDodInfo setQc_id(final String qc_id) {
        this.qc_id = qc_id;
        return this;
    }

    public DorDodInfo setQc_name(final String qc_name) {
        this.qc_name = qc_name;
        return this;
    }

    public DorDodInfo setDevelop_dor(final String develop_dor) {
        this.develop_dor = develop_dor;
        return this;
    }

    public DorDodInfo setDevelop_dod(final String develop_dod) {
        this.develop_dod = develop_dod;
        return this;
    }

    public DorDodInfo setQc_dor(final String qc_dor) {
        this.qc_dor = qc_dor;
        return this;
    }

    public DorDodInfo setQc_dod(final String qc_dod) {
        this.qc_dod = qc_dod;
        return this;
    }

    public DorDodInfo setCreate_by(final String create_by) {
        this.create_by = create_by;
        return this;
    }

    /**
     * Keeps the caller's Date reference rather than a copy of it, so later changes to that Date
     * object show up in this entity.
     */
    public DorDodInfo setCreate_time(final Date create_time) {
        this.create_time = create_time;
        return this;
    }

    public DorDodInfo setUpdate_time(final Date update_time) {
        this.update_time = update_time;
        return this;
    }

    public DorDodInfo setTrace_id(final String trace_id) {
        this.trace_id = trace_id;
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        // Identity short-cut: an object equals itself without any field being compared.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if (!(o instanceof DorDodInfo)) return false;
        final DorDodInfo other = (DorDodInfo) o;
        // Asking the other object's canEqual keeps equality symmetric with subclasses: a subclass
        // that overrides canEqual to accept only its own type refuses a plain DorDodInfo here,
        // just as that subclass's own equals would.
        if (!other.canEqual((Object) this)) return false;
        // Fields are read through getters, so a subclass that overrides a getter changes what is
        // compared. The ternary treats two nulls as equal and null against non-null as unequal,
        // and the first mismatch returns false without checking the remaining fields.
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Because id takes part, an unsaved entity whose id is still null never equals the same
        // row after it has been loaded with its key.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$sprint = this.getSprint();
        final Object other$sprint = other.getSprint();
        if (this$sprint == null ? other$sprint != null : !this$sprint.equals(other$sprint)) return false;
        final Object this$batch_no = this.getBatch_no();
        final Object other$batch_no = other.getBatch_no();
        if (this$batch_no == null ? other$batch_no != null : !this$batch_no.equals(other$batch_no)) return false;
        final Object this$requirement_no = this.getRequirement_no();
        final Object other$requirement_no = other.getRequirement_no();
        if (this$requirement_no == null ? other$requirement_no != null : !this$requirement_no.equals(other$requirement_no))
            return false;
        final Object this$requirement_name = this.getRequirement_name();
        final Object other$requirement_name = other.getRequirement_name();
        if (this$requirement_name == null ? other$requirement_name != null : !this$requirement_name.equals(other$requirement_name))
            return false;
        final Object this$priority = this.getPriority();
        final Object other$priority = other.getPriority();
        // Strings compare exactly, so values that differ only in case or surrounding spaces count
        // as different.
        if (this$priority == null ? other$priority != null : !this$priority.equals(other$priority)) return false;
        final Object this$architect_id = this.getArchitect_id();
        final Object other$architect_id = other.getArchitect_id();
        if (this$architect_id == null ? other$architect_id != null : !this$architect_id.equals(other$architect_id))
            return false;
        final Object this$architect_name = this.getArchitect_name();
        final Object other$architect_name = other.getArchitect_name();
        if (this$architect_name == null ? other$architect_name != null : !this$architect_name.equals(other$architect_name))
            return false;
        final Object this$developer_id = this.getDeveloper_id();
        final Object other$developer_id = other.getDeveloper_id();
        if (this$developer_id == null ? other$developer_id != null : !this$developer_id.equals(other$developer_id))
            return false;
        final Object this$developer_name = this.getDeveloper_name();
        final Object other$developer_name = other.getDeveloper_name();
        if (this$developer_name == null ? other$developer_name != null : !this$developer_name.equals(other$developer_name))
            return false;
        final Object this$qc_id = this.getQc_id();
        final Object other$qc_id = other.getQc_id();
        if (this$qc_id == null ? other$qc_id != null : !this$qc_id.equals(other$qc_id)) return false;
        final Object this$qc_name = this.getQc_name();
        final Object other$qc_name = other.getQc_name();
        if (this$qc_name == null ? other$qc_name != null : !this$qc_name.equals(other$qc_name)) return false;
        final Object this$develop_dor = this.getDevelop_dor();
        final Object other$develop_dor = other.getDevelop_dor();
        if (this$develop_dor == null ? other$develop_dor != null : !this$develop_dor.equals(other$develop_dor))
            return false;
        final Object this$develop_dod = this.getDevelop_dod();
        final Object other$develop_dod = other.getDevelop_dod();
        if (this$develop_dod == null ? other$develop_dod != null : !this$develop_dod.equals(other$develop_dod))
            return false;
        final Object this$qc_dor = this.getQc_dor();
        final Object other$qc_dor = other.getQc_dor();
        if (this$qc_dor == null ? other$qc_dor != null : !this$qc_dor.equals(other$qc_dor)) return false;
        final Object this$qc_dod = this.getQc_dod();
        final Object other$qc_dod = other.getQc_dod();
        if (this$qc_dod == null ? other$qc_dod != null : !this$qc_dod.equals(other$qc_dod)) return false;
        final Object this$create_by = this.getCreate_by();
        final Object other$create_by = other.getCreate_by();
        if (this$create_by == null ? other$create_by != null : !this$create_by.equals(other$create_by)) return false;
        // Date.equals compares millisecond values, so two timestamps one millisecond apart make
        // the entities unequal.
        final Object this$create_time = this.getCreate_time();
        final Object other$create_time = other.getCreate_time();
        if (this$create_time == null ? other$create_time != null : !this$create_time.equals(other$create_time))
            return false;
        final Object this$update_time = this.getUpdate_time();
        final Object other$update_time = other.getUpdate_time();
        if (this$update_time == null ? other$update_time != null : !this$update_time.equals(other$update_time))
            return false;
        final Object this$trace_id = this.getTrace_id();
        final Object other$trace_id = other.getTrace_id();
        if (this$trace_id == null ? other$trace_id != null : !this$trace_id.equals(other$trace_id)) return false;
        // Reached only when all twenty fields matched.
        return true;
    }

    /**
     * Hook used by equals for symmetry; a subclass that adds fields to equality should override it
     * to require its own type, otherwise a parent instance could equal it one way but not the
     * other.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof DorDodInfo;
    }

    @Override
    public int hashCode() {
        // Each field folds into the running value as result = result * 59 + fieldHash, with 43
        // added when the field is null. With every field null, step one gives 1*59+43 = 102 and
        // step two 102*59+43 = 6061. Over twenty steps the int product wraps on overflow, which
        // still yields the same value for the same field contents.
        final int PRIME = 59;
        int result = 1;
        // Uses exactly the fields equals compares, so equal objects get equal hashes; since every
        // setter can change the value, an instance changed after being added to a HashSet or used
        // as a HashMap key is no longer found there.
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $sprint = this.getSprint();
        result = result * PRIME + ($sprint == null ? 43 : $sprint.hashCode());
        final Object $batch_no = this.getBatch_no();
        result = result * PRIME + ($batch_no == null ? 43 : $batch_no.hashCode());
        final Object $requirement_no = this.getRequirement_no();
        result = result * PRIME + ($requirement_no == null ? 43 : $requirement_no.hashCode());
        final Object $requirement_name = this.getRequirement_name();
        result = result * PRIME + ($requirement_name == null ? 43 : $requirement_name.hashCode());
        final Object $priority = this.getPriority();
        result = result * PRIME + ($priority == null ? 43 : $priority.hashCode());
        final Object $architect_id = this.getArchitect_id();
        result = result * PRIME + ($architect_id == null ? 43 : $architect_id.hashCode());
        final Object $architect_name = this.getArchitect_name();
        result = result * PRIME + ($architect_name == null ? 43 : $architect_name.hashCode());
        final Object $developer_id = this.getDeveloper_id();
        result = result * PRIME + ($developer_id == null ? 43 : $developer_id.hashCode());
        final Object $developer_name = this.getDeveloper_name();
        result = result * PRIME + ($developer_name == null ? 43 : $developer_name.hashCode());
        final Object $qc_id = this.getQc_id();
        result = result * PRIME + ($qc_id == null ? 43 : $qc_id.hashCode());
        final Object $qc_name = this.getQc_name();
        result = result * PRIME + ($qc_name == null ? 43 : $qc_name.hashCode());
        final Object $develop_dor = this.getDevelop_dor();
        result = result * PRIME + ($develop_dor == null ? 43 : $develop_dor.hashCode());
        final Object $develop_dod = this.getDevelop_dod();
        result = result * PRIME + ($develop_dod == null ? 43 : $develop_dod.hashCode());
        final Object $qc_dor = this.getQc_dor();
        result = result * PRIME + ($qc_dor == null ? 43 : $qc_dor.hashCode());
        final Object $qc_dod = this.getQc_dod();
        result = result * PRIME + ($qc_dod == null ? 43 : $qc_dod.hashCode());
        final Object $create_by = this.getCreate_by();
        result = result * PRIME + ($create_by == null ? 43 : $create_by.hashCode());
        final Object $create_time = this.getCreate_time();
        result = result * PRIME + ($create_time == null ? 43 : $create_time.hashCode());
        final Object $update_time = this.getUpdate_time();
        result = result * PRIME + ($update_time == null ? 43 : $update_time.hashCode());
        final Object $trace_id = this.getTrace_id();
        // trace_id is the last factor, so changing only it alters the final step and nothing
        // before it.
        result = result * PRIME + ($trace_id == null ? 43 : $trace_id.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Concatenates all twenty fields in declaration order as name=value. Null fields print as
        // the text null, and Dates print in Date.toString form, which uses the JVM default time
        // zone, so the same entity can print differently on machines in different zones.
        return "DorDodInfo(id=" + this.getId() + ", sprint=" + this.getSprint() + ", batch_no=" + this.getBatch_no() + ", requirement_no=" + this.getRequirement_no() + ", requirement_name=" + this.getRequirement_name() + ", priority=" + this.getPriority() + ", architect_id=" + this.getArchitect_id() + ", architect_name=" + this.getArchitect_name() + ", developer_id=" + this.getDeveloper_id() + ", developer_name=" + this.getDeveloper_name() + ", qc_id=" + this.getQc_id() + ", qc_name=" + this.getQc_name() + ", develop_dor=" + this.getDevelop_dor() + ", develop_dod=" + this.getDevelop_dod() + ", qc_dor=" + this.getQc_dor() + ", qc_dod=" + this.getQc_dod() + ", create_by=" + this.getCreate_by() + ", create_time=" + this.getCreate_time() + ", update_time=" + this.getUpdate_time() + ", trace_id=" + this.getTrace_id() + ")";
    }
}
