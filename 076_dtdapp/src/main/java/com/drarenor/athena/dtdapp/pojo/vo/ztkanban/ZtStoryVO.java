/*
 * Extends ZtStory with nine more fields whose names and types match the like-named columns of
 * ZtStoryExcelVO: the plan end text, consumed and remaining hours, product and module names, and
 * the task and bug counts. No constructor is declared, so instances start with these fields null
 * and get values only through the setters. equals, hashCode and toString decide and show state
 * from these nine fields alone and do not call the ZtStory versions.
 */
package com.drarenor.athena.dtdapp.pojo.vo.ztkanban;

import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtStory;

public class ZtStoryVO extends ZtStory {

    /**
     * 计划结束日期
     */
    private String plan_end;

    /**
     * 已消耗工时
     */
    private Float consumed;

    /**
     * 剩余工时
     */
    private Float left;

    /**
     * 产品名称
     */
    private String product_name;

    /**
     * 模块名称
     */
    private String module_name;

    /**
     * 关联任务数
     */
    private Integer associated_tasks_number;

    /**
     * 已完成任务数
     */
    private Integer completed_tasks_number;

    /**
     * 关联bug数
     */
    private Integer associated_bugs_number;

    /**
     * 已解决bug数
     */
    private Integer completed_bugs_number;

    /**
     * The getters and setters are plain field accessors with no checks, and null passes through
     * unchanged.
     */
    public String getPlan_end() {
        return this.plan_end;
    }

    public Float getConsumed() {
        return this.consumed;
    }

    public Float getLeft() {
        return this.left;
    }

    public String getProduct_name() {
        return this.product_name;
    }

    public String getModule_name() {
        return this.module_name;
    }

    public Integer getAssociated_tasks_number() {
        return this.associated_tasks_number;
    }

    public Integer getCompleted_tasks_number() {
        return this.completed_tasks_number;
    }

    public Integer getAssociated_bugs_number() {
        return this.associated_bugs_number;
    }

    public Integer getCompleted_bugs_number() {
        return this.completed_bugs_number;
    }

    public void setPlan_end(final String plan_end) {
        this.plan_end = plan_end;
    }

    public void setConsumed(final Float consumed) {
        this.consumed = consumed;
    }

    public void setLeft(final Float left) {
        this.left = left;
    }

    public void setProduct_name(final String product_name) {
        this.product_name = product_name;
    }

    public void setModule_name(final String module_name) {
        this.module_name = module_name;
    }

    public void setAssociated_tasks_number(final Integer associated_tasks_number) {
        this.associated_tasks_number = associated_tasks_number;
    }

    public void setCompleted_tasks_number(final Integer completed_tasks_number) {
        this.completed_tasks_number = completed_tasks_number;
    }

    public void setAssociated_bugs_number(final Integer associated_bugs_number) {
        this.associated_bugs_number = associated_bugs_number;
    }

    public void setCompleted_bugs_number(final Integer completed_bugs_number) {
        this.completed_bugs_number = completed_bugs_number;
    }

    @Override
    public boolean equals(final Object o) {
        // The same reference is equal at once.
        if (o == this) return true;
        // Rejects null, a plain ZtStory and any other object that is not a ZtStoryVO.
        if (!(o instanceof ZtStoryVO)) return false;
        final ZtStoryVO other = (ZtStoryVO) o;
        // Asking the other object's canEqual keeps equality symmetric if a subclass narrows
        // canEqual further.
        if (!other.canEqual((Object) this)) return false;
        // Each of the nine fields is compared null-safely: two nulls match, one null against a
        // value does not. The Float and Integer fields come first and the Strings last, and the
        // check stops at the first mismatch; Float.equals treats NaN as equal to NaN and 0.0f as
        // unequal to -0.0f.
        final Object this$consumed = this.getConsumed();
        final Object other$consumed = other.getConsumed();
        if (this$consumed == null ? other$consumed != null : !this$consumed.equals(other$consumed)) return false;
        final Object this$left = this.getLeft();
        final Object other$left = other.getLeft();
        if (this$left == null ? other$left != null : !this$left.equals(other$left)) return false;
        final Object this$associated_tasks_number = this.getAssociated_tasks_number();
        final Object other$associated_tasks_number = other.getAssociated_tasks_number();
        if (this$associated_tasks_number == null ? other$associated_tasks_number != null : !this$associated_tasks_number.equals(other$associated_tasks_number))
            return false;
        final Object this$completed_tasks_number = this.getCompleted_tasks_number();
        final Object other$completed_tasks_number = other.getCompleted_tasks_number();
        if (this$completed_tasks_number == null ? other$completed_tasks_number != null : !this$completed_tasks_number.equals(other$completed_tasks_number))
            return false;
        final Object this$associated_bugs_number = this.getAssociated_bugs_number();
        final Object other$associated_bugs_number = other.getAssociated_bugs_number();
        if (this$associated_bugs_number == null ? other$associated_bugs_number != null : !this$associated_bugs_number.equals(other$associated_bugs_number))
            return false;
        final Object this$completed_bugs_number = this.getCompleted_bugs_number();
        final Object other$completed_bugs_number = other.getCompleted_bugs_number();
        if (this$completed_bugs_number == null ? other$completed_bugs_number != null : !this$completed_bugs_number.equals(other$completed_bugs_number))
            return false;
        final Object this$plan_end = this.getPlan_end();
        final Object other$plan_end = other.getPlan_end();
        if (this$plan_end == null ? other$plan_end != null : !this$plan_end.equals(other$plan_end)) return false;
        final Object this$product_name = this.getProduct_name();
        final Object other$product_name = other.getProduct_name();
        if (this$product_name == null ? other$product_name != null : !this$product_name.equals(other$product_name))
            return false;
        final Object this$module_name = this.getModule_name();
        final Object other$module_name = other.getModule_name();
        if (this$module_name == null ? other$module_name != null : !this$module_name.equals(other$module_name))
            return false;
        // Reached only when all nine fields have matched.
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        // Returns true only for ZtStoryVO and its subclasses, so a plain ZtStory passed here gets
        // false.
        return other instanceof ZtStoryVO;
    }

    @Override
    public int hashCode() {
        // Combines the same nine fields in the same order as equals, multiplying by 59 and adding
        // 43 for a null, so equal objects hash alike. With consumed and left both null, result
        // goes 1, then 102, then 102*59+43 = 6061; overflow wraps silently.
        final int PRIME = 59;
        int result = 1;
        final Object $consumed = this.getConsumed();
        result = result * PRIME + ($consumed == null ? 43 : $consumed.hashCode());
        final Object $left = this.getLeft();
        result = result * PRIME + ($left == null ? 43 : $left.hashCode());
        final Object $associated_tasks_number = this.getAssociated_tasks_number();
        result = result * PRIME + ($associated_tasks_number == null ? 43 : $associated_tasks_number.hashCode());
        final Object $completed_tasks_number = this.getCompleted_tasks_number();
        result = result * PRIME + ($completed_tasks_number == null ? 43 : $completed_tasks_number.hashCode());
        final Object $associated_bugs_number = this.getAssociated_bugs_number();
        result = result * PRIME + ($associated_bugs_number == null ? 43 : $associated_bugs_number.hashCode());
        final Object $completed_bugs_number = this.getCompleted_bugs_number();
        result = result * PRIME + ($completed_bugs_number == null ? 43 : $completed_bugs_number.hashCode());
        final Object $plan_end = this.getPlan_end();
        result = result * PRIME + ($plan_end == null ? 43 : $plan_end.hashCode());
        final Object $product_name = this.getProduct_name();
        result = result * PRIME + ($product_name == null ? 43 : $product_name.hashCode());
        final Object $module_name = this.getModule_name();
        result = result * PRIME + ($module_name == null ? 43 : $module_name.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints only the nine fields declared here, with null for unset ones, for example
        // "ZtStoryVO(plan_end=null, consumed=null, ...)"; no inherited values appear.
        return "ZtStoryVO(plan_end=" + this.getPlan_end() + ", consumed=" + this.getConsumed() + ", left=" + this.getLeft() + ", product_name=" + this.getProduct_name() + ", module_name=" + this.getModule_name() + ", associated_tasks_number=" + this.getAssociated_tasks_number() + ", completed_tasks_number=" + this.getCompleted_tasks_number() + ", associated_bugs_number=" + this.getAssociated_bugs_number() + ", completed_bugs_number=" + this.getCompleted_bugs_number() + ")";
    }
}
