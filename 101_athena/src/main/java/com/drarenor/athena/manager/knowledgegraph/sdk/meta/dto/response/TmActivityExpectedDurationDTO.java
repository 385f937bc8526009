/*
 * Holds how an activity's expected duration or due date is specified: a type, an integer value, a
 * due-date type code, a nested due-date rule and a constant string. Besides getters and setters it
 * offers value equality over all five fields. Its hashCode is built from the same fields in the
 * same order, so equal instances hash alike.
 */
package com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response;

public class TmActivityExpectedDurationDTO {
    private String type;

    /**
     * Boxed Integer, so an unset value stays null and is not equal to an explicit 0.
     */
    private Integer value;

    private Integer dueDateType;

    /**
     * Nested rule object; equality and hashing rely on its own equals and hashCode.
     */
    private DueDateRuleDTO dueDateRule;

    private String constantValue;

    public String getType() {
        return this.type;
    }

    public Integer getValue() {
        return this.value;
    }

    public Integer getDueDateType() {
        return this.dueDateType;
    }

    public DueDateRuleDTO getDueDateRule() {
        return this.dueDateRule;
    }

    public String getConstantValue() {
        return this.constantValue;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setValue(final Integer value) {
        this.value = value;
    }

    public void setDueDateType(final Integer dueDateType) {
        this.dueDateType = dueDateType;
    }

    public void setDueDateRule(final DueDateRuleDTO dueDateRule) {
        this.dueDateRule = dueDateRule;
    }

    public void setConstantValue(final String constantValue) {
        this.constantValue = constantValue;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TmActivityExpectedDurationDTO)) return false;
        final TmActivityExpectedDurationDTO other = (TmActivityExpectedDurationDTO) o;
        // Lets a subclass that overrides canEqual refuse equality with this class in both
        // directions.
        if (!other.canEqual((Object) this)) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$value = this.getValue();
        final Object other$value = other.getValue();
        // Integer values compare by number through equals, not by reference, so two separately
        // boxed 1000s still match.
        if (this$value == null ? other$value != null : !this$value.equals(other$value)) return false;
        final Object this$dueDateType = this.getDueDateType();
        final Object other$dueDateType = other.getDueDateType();
        if (this$dueDateType == null ? other$dueDateType != null : !this$dueDateType.equals(other$dueDateType))
            return false;
        final Object this$dueDateRule = this.getDueDateRule();
        final Object other$dueDateRule = other.getDueDateRule();
        if (this$dueDateRule == null ? other$dueDateRule != null : !this$dueDateRule.equals(other$dueDateRule))
            return false;
        final Object this$constantValue = this.getConstantValue();
        final Object other$constantValue = other.getConstantValue();
        if (this$constantValue == null ? other$constantValue != null : !this$constantValue.equals(other$constantValue))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TmActivityExpectedDurationDTO;
    }

    @Override
    public int hashCode() {
        // Uses the same 59-multiplier scheme as TmActionDTO. With all fields null the running
        // result goes 1, then 102, then 6061, each step being the previous value times 59 plus 43.
        final int PRIME = 59;
        int result = 1;
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $value = this.getValue();
        // Integer.hashCode is the number itself, so a value of 5 adds exactly 5 at this step.
        result = result * PRIME + ($value == null ? 43 : $value.hashCode());
        final Object $dueDateType = this.getDueDateType();
        result = result * PRIME + ($dueDateType == null ? 43 : $dueDateType.hashCode());
        final Object $dueDateRule = this.getDueDateRule();
        result = result * PRIME + ($dueDateRule == null ? 43 : $dueDateRule.hashCode());
        final Object $constantValue = this.getConstantValue();
        result = result * PRIME + ($constantValue == null ? 43 : $constantValue.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The nested rule is printed through its own toString, and null fields print as null.
        return "TmActivityExpectedDurationDTO(type=" + this.getType() + ", value=" + this.getValue() + ", dueDateType=" + this.getDueDateType() + ", dueDateRule=" + this.getDueDateRule() + ", constantValue=" + this.getConstantValue() + ")";
    }
}
