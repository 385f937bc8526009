/*
 * ApproveSequenceItem describes one node in an approval template's sequence. It adds a key, a step
 * number, a performer type and value, an operating mode and an initiator-exclusion setting to the
 * ApproveItem node data. Instances sit in ApproveInfo's sequence list, so their equals and
 * hashCode feed that list's comparison. equals and hashCode here use only the six fields declared
 * in this class; nodeName, inform and the two ApproveItem switches play no part in them.
 */
package com.drarenor.athena.domain.core.approve;

public class ApproveSequenceItem extends ApproveItem {
    /**
     * 审批key
     */
    private String key;
    /**
     * 步骤，步骤相同的审批节点所有人需要签名完成才能流转至下一个步骤，如果步骤为-1，则为需要最后执行的审批节点
     */
    private Integer sequence;
    /**
     * 审核人类型
     */
    private String performerType;
    /**
     * 审核人值
     */
    private String performerValue;

    /**
     * 当前审批节点的操作模式，区分拟制（project）与非拟制的执行模式（执行nodeName中的task）
     */
    private String approveType;

    /**
     * 忽略指定单据创建人
     */
    private String ignoreInitiator;

    public String getKey() {
        return key;
    }

    public Integer getSequence() {
        return sequence;
    }

    public String getPerformerType() {
        return performerType;
    }

    public String getPerformerValue() {
        return performerValue;
    }

    public String getApproveType() {
        return approveType;
    }

    public String getIgnoreInitiator() {
        return ignoreInitiator;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    /**
     * Accepts any Integer, including null and negative values other than -1, without checking.
     */
    public void setSequence(final Integer sequence) {
        this.sequence = sequence;
    }

    public void setPerformerType(final String performerType) {
        this.performerType = performerType;
    }

    /**
     * Kept as an unparsed string; no link to performerType is enforced here.
     */
    public void setPerformerValue(final String performerValue) {
        this.performerValue = performerValue;
    }

    public void setApproveType(final String approveType) {
        this.approveType = approveType;
    }

    public void setIgnoreInitiator(final String ignoreInitiator) {
        this.ignoreInitiator = ignoreInitiator;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        // A plain ApproveItem fails this instanceof test. In the mirror case, ApproveItem.equals
        // given an ApproveSequenceItem fails at its canEqual call because canEqual is overridden
        // below, which keeps equality symmetric.
        if (!(o instanceof ApproveSequenceItem)) return false;
        final ApproveSequenceItem other = (ApproveSequenceItem) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$sequence = this.getSequence();
        final Object other$sequence = other.getSequence();
        // Integer.equals compares by value, so step 300 equals another boxed 300 even when the two
        // Integer objects are different instances.
        if (this$sequence == null ? other$sequence != null : !this$sequence.equals(other$sequence)) return false;
        final Object this$key = this.getKey();
        final Object other$key = other.getKey();
        if (this$key == null ? other$key != null : !this$key.equals(other$key)) return false;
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
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof ApproveSequenceItem;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $sequence = this.getSequence();
        // Hashing follows the equals order with multiplier 59 and 43 for null. With all six fields
        // null the fifth step already reaches 1244954382, and the sixth multiplication overflows
        // int and wraps; that does not matter as long as equal objects get equal hashes.
        result = result * PRIME + ($sequence == null ? 43 : $sequence.hashCode());
        final Object $key = this.getKey();
        result = result * PRIME + ($key == null ? 43 : $key.hashCode());
        final Object $performerType = this.getPerformerType();
        result = result * PRIME + ($performerType == null ? 43 : $performerType.hashCode());
        final Object $performerValue = this.getPerformerValue();
        result = result * PRIME + ($performerValue == null ? 43 : $performerValue.hashCode());
        final Object $approveType = this.getApproveType();
        result = result * PRIME + ($approveType == null ? 43 : $approveType.hashCode());
        final Object $ignoreInitiator = this.getIgnoreInitiator();
        result = result * PRIME + ($ignoreInitiator == null ? 43 : $ignoreInitiator.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Only the six fields of this class are printed; inherited fields such as nodeName do not
        // appear.
        return "ApproveSequenceItem(key=" + this.getKey() + ", sequence=" + this.getSequence() + ", performerType=" + this.getPerformerType() + ", performerValue=" + this.getPerformerValue() + ", approveType=" + this.getApproveType() + ", ignoreInitiator=" + this.getIgnoreInitiator() + ")";
    }
}
