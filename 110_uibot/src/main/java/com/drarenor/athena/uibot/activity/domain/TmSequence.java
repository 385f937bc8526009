/*
 * Holds one numbered step record: a key, an int position, a node name, performer and approval
 * settings kept as strings, an ignoreInitiator string, and a list of TmAction objects under
 * submits. It is a mutable bean whose getters and setters pass references through unchanged. Its
 * equals, hashCode and toString cover all eight fields via the getters, in declaration order.
 */
package com.drarenor.athena.uibot.activity.domain;

import java.util.List;

public class TmSequence {

    private String key;
    /**
     * 审核顺序
     */
    private int sequence;
    private String nodeName;
    private String performerType;
    private String performerValue;
    private String approveType;
    /**
     * Kept as free text rather than a Boolean. Equals compares it with String.equals, so "true"
     * and "TRUE" count as different values.
     */
    private String ignoreInitiator;
    private List<TmAction> submits;

    public String getKey() {
        return this.key;
    }

    /**
     * Being a primitive int, the position reads 0 when never set and cannot be null. For that
     * reason equals compares it with != and hashCode adds it unchanged instead of using the 43
     * null marker.
     */
    public int getSequence() {
        return this.sequence;
    }

    public String getNodeName() {
        return this.nodeName;
    }

    public String getPerformerType() {
        return this.performerType;
    }

    public String getPerformerValue() {
        return this.performerValue;
    }

    public String getApproveType() {
        return this.approveType;
    }

    public String getIgnoreInitiator() {
        return this.ignoreInitiator;
    }

    /**
     * Returns the stored list itself. Adding or removing actions through it changes this step's
     * equals and hashCode, so the list should not be altered while the step sits in a hash-based
     * collection.
     */
    public List<TmAction> getSubmits() {
        return this.submits;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    public void setNodeName(final String nodeName) {
        this.nodeName = nodeName;
    }

    public void setPerformerType(final String performerType) {
        this.performerType = performerType;
    }

    public void setPerformerValue(final String performerValue) {
        this.performerValue = performerValue;
    }

    public void setApproveType(final String approveType) {
        this.approveType = approveType;
    }

    public void setIgnoreInitiator(final String ignoreInitiator) {
        this.ignoreInitiator = ignoreInitiator;
    }

    /**
     * Keeps the caller's list reference as is, so later changes the caller makes to that list show
     * up here too.
     */
    public void setSubmits(final List<TmAction> submits) {
        this.submits = submits;
    }

    /**
     * Checks the eight fields in declaration order and stops at the first difference. Object
     * fields use a null-safe equals, where two nulls match and null never matches a value. The
     * sequence field uses plain int comparison.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TmSequence)) return false;
        final TmSequence other = (TmSequence) o;
        // Delegating the type test to the other side's canEqual lets a subclass that narrows
        // canEqual refuse equality symmetrically.
        if (!other.canEqual((Object) this)) return false;
        final Object this$key = this.getKey();
        final Object other$key = other.getKey();
        if (this$key == null ? other$key != null : !this$key.equals(other$key)) return false;
        if (this.getSequence() != other.getSequence()) return false;
        final Object this$nodeName = this.getNodeName();
        final Object other$nodeName = other.getNodeName();
        if (this$nodeName == null ? other$nodeName != null : !this$nodeName.equals(other$nodeName)) return false;
        final Object this$performerType = this.getPerformerType();
        final Object other$performerType = other.getPerformerType();
        if (this$performerType == null ? other$performerType != null : !this$performerType.equals(other$performerType))
            return false;
        final Object this$performerValue = this.getPerformerValue();
        final Object other$performerValue = other.getPerformerValue();
        if (this$performerValue == null ? other$performerValue != null : !this$performerValue.equals(other$performerValue))
            return false;
        final Object this$approveType = this.getApproveType();
        final Object other$approveType = other.getApproveType();
        if (this$approveType == null ? other$approveType != null : !this$approveType.equals(other$approveType))
            return false;
        final Object this$ignoreInitiator = this.getIgnoreInitiator();
        final Object other$ignoreInitiator = other.getIgnoreInitiator();
        if (this$ignoreInitiator == null ? other$ignoreInitiator != null : !this$ignoreInitiator.equals(other$ignoreInitiator))
            return false;
        final Object this$submits = this.getSubmits();
        final Object other$submits = other.getSubmits();
        if (this$submits == null ? other$submits != null : !this$submits.equals(other$submits)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TmSequence;
    }

    /**
     * Each step computes result*59 plus the field's hash, with 43 for a null field and the raw int
     * for sequence. With a null key and sequence 3, the first two steps give 1*59+43 = 102, then
     * 102*59+3 = 6021. The remaining six fields continue the same way, and the int wraps silently
     * once it overflows.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $key = this.getKey();
        result = result * PRIME + ($key == null ? 43 : $key.hashCode());
        result = result * PRIME + this.getSequence();
        final Object $nodeName = this.getNodeName();
        result = result * PRIME + ($nodeName == null ? 43 : $nodeName.hashCode());
        final Object $performerType = this.getPerformerType();
        result = result * PRIME + ($performerType == null ? 43 : $performerType.hashCode());
        final Object $performerValue = this.getPerformerValue();
        result = result * PRIME + ($performerValue == null ? 43 : $performerValue.hashCode());
        final Object $approveType = this.getApproveType();
        result = result * PRIME + ($approveType == null ? 43 : $approveType.hashCode());
        final Object $ignoreInitiator = this.getIgnoreInitiator();
        result = result * PRIME + ($ignoreInitiator == null ? 43 : $ignoreInitiator.hashCode());
        final Object $submits = this.getSubmits();
        result = result * PRIME + ($submits == null ? 43 : $submits.hashCode());
        return result;
    }

    /**
     * Prints sequence as its number and the other fields through their own toString, so null
     * fields appear as the text null.
     */
    public String toString() {
        return "TmSequence(key=" + this.getKey() + ", sequence=" + this.getSequence() + ", nodeName=" + this.getNodeName() + ", performerType=" + this.getPerformerType() + ", performerValue=" + this.getPerformerValue() + ", approveType=" + this.getApproveType() + ", ignoreInitiator=" + this.getIgnoreInitiator() + ", submits=" + this.getSubmits() + ")";
    }

}
