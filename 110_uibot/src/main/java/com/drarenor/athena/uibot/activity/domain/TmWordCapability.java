/*
 * Holds a condition string and two lists of string codes, one under enabledAcCodes and one under
 * disabledAcCodes. It is a mutable bean with generated equals, hashCode and toString over those
 * three fields. Getters and setters store and return the list references unchanged.
 */
package com.drarenor.athena.uibot.activity.domain;

import java.util.List;

public class TmWordCapability {

    private String condition;
    /**
     * Nothing here keeps the two lists apart, so the same code may appear in both, and the order
     * of codes matters for equality.
     */
    private List<String> enabledAcCodes;
    private List<String> disabledAcCodes;

    public String getCondition() {
        return this.condition;
    }

    public List<String> getEnabledAcCodes() {
        return this.enabledAcCodes;
    }

    public List<String> getDisabledAcCodes() {
        return this.disabledAcCodes;
    }

    public void setCondition(final String condition) {
        this.condition = condition;
    }

    public void setEnabledAcCodes(final List<String> enabledAcCodes) {
        this.enabledAcCodes = enabledAcCodes;
    }

    public void setDisabledAcCodes(final List<String> disabledAcCodes) {
        this.disabledAcCodes = disabledAcCodes;
    }

    /**
     * Compares condition, then each list with List.equals, returning false at the first mismatch.
     * An empty list and null count as different.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TmWordCapability)) return false;
        final TmWordCapability other = (TmWordCapability) o;
        // Asking the other side's canEqual keeps equality symmetric with subclasses that narrow
        // it.
        if (!other.canEqual((Object) this)) return false;
        final Object this$condition = this.getCondition();
        final Object other$condition = other.getCondition();
        if (this$condition == null ? other$condition != null : !this$condition.equals(other$condition)) return false;
        final Object this$enabledAcCodes = this.getEnabledAcCodes();
        final Object other$enabledAcCodes = other.getEnabledAcCodes();
        if (this$enabledAcCodes == null ? other$enabledAcCodes != null : !this$enabledAcCodes.equals(other$enabledAcCodes))
            return false;
        final Object this$disabledAcCodes = this.getDisabledAcCodes();
        final Object other$disabledAcCodes = other.getDisabledAcCodes();
        if (this$disabledAcCodes == null ? other$disabledAcCodes != null : !this$disabledAcCodes.equals(other$disabledAcCodes))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TmWordCapability;
    }

    /**
     * Combines the three fields as result*59 + hash, using 43 for null. For an all-null instance
     * the steps are 1 -> 102 -> 6061 -> 357642.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $condition = this.getCondition();
        result = result * PRIME + ($condition == null ? 43 : $condition.hashCode());
        final Object $enabledAcCodes = this.getEnabledAcCodes();
        result = result * PRIME + ($enabledAcCodes == null ? 43 : $enabledAcCodes.hashCode());
        final Object $disabledAcCodes = this.getDisabledAcCodes();
        result = result * PRIME + ($disabledAcCodes == null ? 43 : $disabledAcCodes.hashCode());
        return result;
    }

    public String toString() {
        return "TmWordCapability(condition=" + this.getCondition() + ", enabledAcCodes=" + this.getEnabledAcCodes() + ", disabledAcCodes=" + this.getDisabledAcCodes() + ")";
    }

}
