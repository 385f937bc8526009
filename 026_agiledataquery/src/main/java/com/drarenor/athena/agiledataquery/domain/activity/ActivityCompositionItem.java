/*
 * Holds one activity's place within a composition as nine mutable fields, with a no-argument
 * constructor, getters and setters, and value-based equals, hashCode and toString. Two instances
 * are equal exactly when every field matches, and the hash is built from the same nine fields in
 * the same order, so the two methods agree. No field is validated or parsed: the codes, IDs and
 * due date are stored as plain strings.
 */
package com.drarenor.athena.agiledataquery.domain.activity;

public class ActivityCompositionItem {
    private String activityId;
    private String flowId;
    private String name;
    private String dynamicActivityCode;
    /**
     * The int fields start at 0 when never set, so an unset sequence cannot be told apart from a
     * real sequence of 0.
     */
    private int sequence;
    private String compositionCode;
    private String compositionFlowId;
    private int compositionSequence;
    /**
     * The due date is kept as raw text and compared as text, so two strings naming the same day in
     * different formats make the objects unequal.
     */
    private String dueDate;

    public String getActivityId() {
        return activityId;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getName() {
        return name;
    }

    public String getDynamicActivityCode() {
        return dynamicActivityCode;
    }

    public int getSequence() {
        return sequence;
    }

    public String getCompositionCode() {
        return compositionCode;
    }

    public String getCompositionFlowId() {
        return compositionFlowId;
    }

    public int getCompositionSequence() {
        return compositionSequence;
    }

    public String getDueDate() {
        return dueDate;
    }

    /**
     * Every field can change after construction, and each one feeds hashCode. Changing a field on
     * an item already stored in a hash-based set or map key leaves it filed under its old hash.
     */
    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDynamicActivityCode(String dynamicActivityCode) {
        this.dynamicActivityCode = dynamicActivityCode;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setCompositionCode(String compositionCode) {
        this.compositionCode = compositionCode;
    }

    public void setCompositionFlowId(String compositionFlowId) {
        this.compositionFlowId = compositionFlowId;
    }

    public void setCompositionSequence(int compositionSequence) {
        this.compositionSequence = compositionSequence;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ActivityCompositionItem)) return false;
        final ActivityCompositionItem other = (ActivityCompositionItem) o;
        // The argument's canEqual is asked too, so a subclass that narrows canEqual can refuse
        // equality in both directions and keep equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$activityId = this.getActivityId();
        final Object other$activityId = other.getActivityId();
        // Each object field follows the same null-safe rule: null equals only null, otherwise
        // String.equals decides. For example, a null activityId against "A1" returns false without
        // calling equals on the null.
        if (this$activityId == null ? other$activityId != null : !this$activityId.equals(other$activityId))
            return false;
        final Object this$flowId = this.getFlowId();
        final Object other$flowId = other.getFlowId();
        if (this$flowId == null ? other$flowId != null : !this$flowId.equals(other$flowId)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$dynamicActivityCode = this.getDynamicActivityCode();
        final Object other$dynamicActivityCode = other.getDynamicActivityCode();
        if (this$dynamicActivityCode == null ? other$dynamicActivityCode != null : !this$dynamicActivityCode.equals(other$dynamicActivityCode))
            return false;
        // The two int fields are compared directly with != rather than through equals.
        if (this.getSequence() != other.getSequence()) return false;
        final Object this$compositionCode = this.getCompositionCode();
        final Object other$compositionCode = other.getCompositionCode();
        if (this$compositionCode == null ? other$compositionCode != null : !this$compositionCode.equals(other$compositionCode))
            return false;
        final Object this$compositionFlowId = this.getCompositionFlowId();
        final Object other$compositionFlowId = other.getCompositionFlowId();
        if (this$compositionFlowId == null ? other$compositionFlowId != null : !this$compositionFlowId.equals(other$compositionFlowId))
            return false;
        if (this.getCompositionSequence() != other.getCompositionSequence()) return false;
        final Object this$dueDate = this.getDueDate();
        final Object other$dueDate = other.getDueDate();
        if (this$dueDate == null ? other$dueDate != null : !this$dueDate.equals(other$dueDate)) return false;
        return true;
    }

    /**
     * Here any ActivityCompositionItem, including a subclass instance, is accepted; a subclass
     * that adds state would override this to demand its own type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ActivityCompositionItem;
    }

    @Override
    public int hashCode() {
        // The hash starts at 1, and for each field it multiplies the running value by 59 and adds
        // that field's hash. A null field adds 43 and the ints add their own value. With
        // activityId and flowId both null, the value is 1*59+43=102 after the first field and
        // 102*59+43=6061 after the second. Int overflow simply wraps, which is acceptable for a
        // hash.
        final int PRIME = 59;
        int result = 1;
        final Object $activityId = this.getActivityId();
        result = result * PRIME + ($activityId == null ? 43 : $activityId.hashCode());
        final Object $flowId = this.getFlowId();
        result = result * PRIME + ($flowId == null ? 43 : $flowId.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $dynamicActivityCode = this.getDynamicActivityCode();
        result = result * PRIME + ($dynamicActivityCode == null ? 43 : $dynamicActivityCode.hashCode());
        result = result * PRIME + this.getSequence();
        final Object $compositionCode = this.getCompositionCode();
        result = result * PRIME + ($compositionCode == null ? 43 : $compositionCode.hashCode());
        final Object $compositionFlowId = this.getCompositionFlowId();
        result = result * PRIME + ($compositionFlowId == null ? 43 : $compositionFlowId.hashCode());
        result = result * PRIME + this.getCompositionSequence();
        final Object $dueDate = this.getDueDate();
        result = result * PRIME + ($dueDate == null ? 43 : $dueDate.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as the word null through string concatenation, and the int fields
        // print as plain numbers.
        return "ActivityCompositionItem(activityId=" + this.getActivityId() + ", flowId=" + this.getFlowId() + ", name=" + this.getName() + ", dynamicActivityCode=" + this.getDynamicActivityCode() + ", sequence=" + this.getSequence() + ", compositionCode=" + this.getCompositionCode() + ", compositionFlowId=" + this.getCompositionFlowId() + ", compositionSequence=" + this.getCompositionSequence() + ", dueDate=" + this.getDueDate() + ")";
    }
}
