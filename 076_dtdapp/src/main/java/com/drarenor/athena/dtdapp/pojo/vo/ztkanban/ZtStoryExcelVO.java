/*
 * Describes one spreadsheet row of sixteen columns for the EasyExcel library, where the
 * @ExcelProperty on each field fixes that column's header text and its position. Instances are
 * filled either through the no-argument constructor and the setters or through the all-arguments
 * constructor, and EasyExcel maps each field to the column given by its index. The two class-level
 * annotations set the header row height and the data row height for a sheet built from this type.
 * equals, hashCode and toString all read the same sixteen fields through their getters, so rows
 * holding the same values compare equal and hash alike.
 */
package com.drarenor.athena.dtdapp.pojo.vo.ztkanban;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ContentRowHeight;
import com.alibaba.excel.annotation.write.style.HeadRowHeight;

/**
 * EasyExcel gives every data row height 15 and the header row height 20; these settings apply to
 * the whole sheet built from this class, not to single columns.
 */
@ContentRowHeight(15)
@HeadRowHeight(20)
public class ZtStoryExcelVO {

    /**
     * The indexes run from 0 (the first column) to 15 with no gaps or repeats, and EasyExcel
     * places columns by index rather than by field order; reusing or changing an index moves or
     * collides columns.
     */
    @ExcelProperty(value = "需求ID",index = 0)
    private String id;

    @ExcelProperty(value = "需求名称",index = 1)
    private String title;

    /**
     * product_name, module_name, plan_end, consumed, left and the four count fields have the same
     * names and types as the fields declared in ZtStoryVO, so matching getters and setters exist
     * on both classes.
     */
    @ExcelProperty(value = "所属产品",index = 2)
    private String product_name;

    @ExcelProperty(value = "所属模块",index = 3)
    private String module_name;

    /**
     * Stored as a String, so the cell gets exactly the text that was set; this class parses and
     * formats no dates.
     */
    @ExcelProperty(value = "计划结束日期",index = 4)
    private String plan_end;

    @ExcelProperty(value = "冲刺状态",index = 5)
    private String status;

    @ExcelProperty(value = "阶段",index = 6)
    private String stage;

    @ExcelProperty(value = "负责人",index = 7)
    private String assignedTo;

    @ExcelProperty(value = "优先级",index = 8)
    private String pri;

    /**
     * Wrapper types rather than primitives let a numeric column stay null when no value was set,
     * instead of being forced to 0.
     */
    @ExcelProperty(value = "预计事故点数",index = 9)
    private Integer estimate;

    /**
     * Float keeps fractional hours such as 2.5, but float precision means a value like 0.1 is held
     * only approximately.
     */
    @ExcelProperty(value = "已消耗工时/h",index = 10)
    private Float consumed;

    @ExcelProperty(value = "剩余工时/h",index = 11)
    private Float left;

    /**
     * The four counts at indexes 12 to 15 end the row, and each completed count sits directly
     * after its total.
     */
    @ExcelProperty(value = "关联任务数",index = 12)
    private Integer associated_tasks_number;

    @ExcelProperty(value = "已完成任务数",index = 13)
    private Integer completed_tasks_number;

    @ExcelProperty(value = "关联bug数",index = 14)
    private Integer associated_bugs_number;

    @ExcelProperty(value = "已解决bug数",index = 15)
    private Integer completed_bugs_number;

    /**
     * Every getter and setter is a plain field accessor with no checks: null is stored and
     * returned unchanged.
     */
    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getProduct_name() {
        return this.product_name;
    }

    public String getModule_name() {
        return this.module_name;
    }

    public String getPlan_end() {
        return this.plan_end;
    }

    public String getStatus() {
        return this.status;
    }

    public String getStage() {
        return this.stage;
    }

    public String getAssignedTo() {
        return this.assignedTo;
    }

    public String getPri() {
        return this.pri;
    }

    public Integer getEstimate() {
        return this.estimate;
    }

    public Float getConsumed() {
        return this.consumed;
    }

    public Float getLeft() {
        return this.left;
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

    public void setId(final String id) {
        this.id = id;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setProduct_name(final String product_name) {
        this.product_name = product_name;
    }

    public void setModule_name(final String module_name) {
        this.module_name = module_name;
    }

    public void setPlan_end(final String plan_end) {
        this.plan_end = plan_end;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setStage(final String stage) {
        this.stage = stage;
    }

    public void setAssignedTo(final String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public void setPri(final String pri) {
        this.pri = pri;
    }

    public void setEstimate(final Integer estimate) {
        this.estimate = estimate;
    }

    public void setConsumed(final Float consumed) {
        this.consumed = consumed;
    }

    public void setLeft(final Float left) {
        this.left = left;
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
        // The same reference is equal at once, skipping the field walk.
        if (o == this) return true;
        // instanceof is false for null, so null and objects of unrelated types are rejected here.
        if (!(o instanceof ZtStoryExcelVO)) return false;
        final ZtStoryExcelVO other = (ZtStoryExcelVO) o;
        // canEqual lets a subclass that overrides it refuse equality with a plain ZtStoryExcelVO,
        // which keeps a.equals(b) and b.equals(a) in agreement.
        if (!other.canEqual((Object) this)) return false;
        // Each field is compared null-safely: two nulls match, while one null against a value does
        // not. The Integer and Float fields are checked first and the String fields after them,
        // and the check stops at the first mismatch.
        final Object this$estimate = this.getEstimate();
        final Object other$estimate = other.getEstimate();
        if (this$estimate == null ? other$estimate != null : !this$estimate.equals(other$estimate)) return false;
        final Object this$consumed = this.getConsumed();
        final Object other$consumed = other.getConsumed();
        // Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f are unequal.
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
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$title = this.getTitle();
        final Object other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
        final Object this$product_name = this.getProduct_name();
        final Object other$product_name = other.getProduct_name();
        if (this$product_name == null ? other$product_name != null : !this$product_name.equals(other$product_name))
            return false;
        final Object this$module_name = this.getModule_name();
        final Object other$module_name = other.getModule_name();
        if (this$module_name == null ? other$module_name != null : !this$module_name.equals(other$module_name))
            return false;
        final Object this$plan_end = this.getPlan_end();
        final Object other$plan_end = other.getPlan_end();
        if (this$plan_end == null ? other$plan_end != null : !this$plan_end.equals(other$plan_end)) return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        final Object this$stage = this.getStage();
        final Object other$stage = other.getStage();
        if (this$stage == null ? other$stage != null : !this$stage.equals(other$stage)) return false;
        final Object this$assignedTo = this.getAssignedTo();
        final Object other$assignedTo = other.getAssignedTo();
        if (this$assignedTo == null ? other$assignedTo != null : !this$assignedTo.equals(other$assignedTo))
            return false;
        final Object this$pri = this.getPri();
        final Object other$pri = other.getPri();
        if (this$pri == null ? other$pri != null : !this$pri.equals(other$pri)) return false;
        // Reached only when all sixteen fields have matched.
        return true;
    }

    /**
     * Returns true for this class and any subclass; a subclass that adds its own state can
     * override it to return false for plain instances of this class.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ZtStoryExcelVO;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals, multiplying by 59 at each step and adding
        // 43 for a null field, so objects that equals accepts always get the same hash. With
        // estimate and consumed both null, result goes 1, then 1*59+43 = 102, then 102*59+43 =
        // 6061; int overflow on later steps wraps without error.
        final int PRIME = 59;
        int result = 1;
        final Object $estimate = this.getEstimate();
        result = result * PRIME + ($estimate == null ? 43 : $estimate.hashCode());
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
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $title = this.getTitle();
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        final Object $product_name = this.getProduct_name();
        result = result * PRIME + ($product_name == null ? 43 : $product_name.hashCode());
        final Object $module_name = this.getModule_name();
        result = result * PRIME + ($module_name == null ? 43 : $module_name.hashCode());
        final Object $plan_end = this.getPlan_end();
        result = result * PRIME + ($plan_end == null ? 43 : $plan_end.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $stage = this.getStage();
        result = result * PRIME + ($stage == null ? 43 : $stage.hashCode());
        final Object $assignedTo = this.getAssignedTo();
        result = result * PRIME + ($assignedTo == null ? 43 : $assignedTo.hashCode());
        final Object $pri = this.getPri();
        result = result * PRIME + ($pri == null ? 43 : $pri.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists all sixteen fields in declaration order and prints null for unset ones, for
        // example "ZtStoryExcelVO(id=null, title=null, ...)".
        return "ZtStoryExcelVO(id=" + this.getId() + ", title=" + this.getTitle() + ", product_name=" + this.getProduct_name() + ", module_name=" + this.getModule_name() + ", plan_end=" + this.getPlan_end() + ", status=" + this.getStatus() + ", stage=" + this.getStage() + ", assignedTo=" + this.getAssignedTo() + ", pri=" + this.getPri() + ", estimate=" + this.getEstimate() + ", consumed=" + this.getConsumed() + ", left=" + this.getLeft() + ", associated_tasks_number=" + this.getAssociated_tasks_number() + ", completed_tasks_number=" + this.getCompleted_tasks_number() + ", associated_bugs_number=" + this.getAssociated_bugs_number() + ", completed_bugs_number=" + this.getCompleted_bugs_number() + ")";
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public ZtStoryExcelVO() {
    }

    /**
     * The parameters follow column index order 0 to 15: nine Strings, one Integer, two Floats,
     * then four Integers. Arguments of the same type that are swapped still compile and end up in
     * the wrong columns.
     */
    public ZtStoryExcelVO(final String id, final String title, final String product_name, final String module_name, final String plan_end, final String status, final String stage, final String assignedTo, final String pri, final Integer estimate, final Float consumed, final Float left, final Integer associated_tasks_number, final Integer completed_tasks_number, final Integer associated_bugs_number, final Integer completed_bugs_number) {
        this.id = id;
        this.title = title;
        this.product_name = product_name;
        this.module_name = module_name;
        this.plan_end = plan_end;
        this.status = status;
        this.stage = stage;
        this.assignedTo = assignedTo;
        this.pri = pri;
        this.estimate = estimate;
        this.consumed = consumed;
        this.left = left;
        this.associated_tasks_number = associated_tasks_number;
        this.completed_tasks_number = completed_tasks_number;
        this.associated_bugs_number = associated_bugs_number;
        this.completed_bugs_number = completed_bugs_number;
    }
}
