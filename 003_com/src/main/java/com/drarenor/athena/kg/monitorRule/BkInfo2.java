/*
 * Bundles a list of BkField2 trees with descriptive strings, a rule identifier and an untyped rule
 * object, on top of DomainEntity. Nothing here links the fields: bkConcat is not derived from bk,
 * and setRuleId and setRule are independent. Callers must keep related fields consistent
 * themselves. equals, hashCode and toString cover the nine fields declared here and ignore
 * inherited DomainEntity state. Through bk they descend into every BkField2 tree, and through rule
 * into whatever object was stored.
 */
package com.drarenor.athena.kg.monitorRule;

import com.drarenor.athena.kg.domain.DomainEntity;

import java.util.List;

/**
 * Has only the implicit no-argument constructor, so every field starts null.
 */
public class BkInfo2 extends DomainEntity{

    private String objectType;
    private String objectValue;
    private String source;
    private String entity_name;
    private String bkConcat;
    /**
     * Element order matters for equality, since List.equals compares position by position. The
     * same trees in a different order make two objects unequal.
     */
    private List<BkField2> bk;
    private String ruleId;
    /**
     * Declared as Object, so equality and hashing depend on the runtime class of the stored value.
     * If that class keeps Object's identity equals, two BkInfo2 instances match only when they
     * hold the very same rule instance.
     */
    private Object rule;
    private String task_tmp_id;

    public String getObjectType() {
        return objectType;
    }

    public String getObjectValue() {
        return objectValue;
    }

    public String getSource() {
        return source;
    }

    public String getEntity_name() {
        return entity_name;
    }

    public String getBkConcat() {
        return bkConcat;
    }

    /**
     * Returns the stored list itself rather than a copy, so edits made through it are visible here
     * and change hashCode.
     */
    public List<BkField2> getBk() {
        return bk;
    }

    public String getRuleId() {
        return ruleId;
    }

    public Object getRule() {
        return rule;
    }

    public String getTask_tmp_id() {
        return task_tmp_id;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setObjectValue(String objectValue) {
        this.objectValue = objectValue;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setEntity_name(String entity_name) {
        this.entity_name = entity_name;
    }

    public void setBkConcat(String bkConcat) {
        this.bkConcat = bkConcat;
    }

    public void setBk(List<BkField2> bk) {
        this.bk = bk;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setRule(Object rule) {
        this.rule = rule;
    }

    public void setTask_tmp_id(String task_tmp_id) {
        this.task_tmp_id = task_tmp_id;
    }

    /**
     * Compares the nine fields in declaration order with null-safe equals and stops at the first
     * difference. canEqual is called on the other object so that a subclass can refuse the match
     * symmetrically.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BkInfo2)) return false;
        final BkInfo2 other = (BkInfo2) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$objectType = this.getObjectType();
        final Object other$objectType = other.getObjectType();
        if (this$objectType == null ? other$objectType != null : !this$objectType.equals(other$objectType))
            return false;
        final Object this$objectValue = this.getObjectValue();
        final Object other$objectValue = other.getObjectValue();
        if (this$objectValue == null ? other$objectValue != null : !this$objectValue.equals(other$objectValue))
            return false;
        final Object this$source = this.getSource();
        final Object other$source = other.getSource();
        if (this$source == null ? other$source != null : !this$source.equals(other$source)) return false;
        final Object this$entity_name = this.getEntity_name();
        final Object other$entity_name = other.getEntity_name();
        if (this$entity_name == null ? other$entity_name != null : !this$entity_name.equals(other$entity_name))
            return false;
        final Object this$bkConcat = this.getBkConcat();
        final Object other$bkConcat = other.getBkConcat();
        if (this$bkConcat == null ? other$bkConcat != null : !this$bkConcat.equals(other$bkConcat)) return false;
        final Object this$bk = this.getBk();
        final Object other$bk = other.getBk();
        if (this$bk == null ? other$bk != null : !this$bk.equals(other$bk)) return false;
        final Object this$ruleId = this.getRuleId();
        final Object other$ruleId = other.getRuleId();
        if (this$ruleId == null ? other$ruleId != null : !this$ruleId.equals(other$ruleId)) return false;
        final Object this$rule = this.getRule();
        final Object other$rule = other.getRule();
        if (this$rule == null ? other$rule != null : !this$rule.equals(other$rule)) return false;
        final Object this$task_tmp_id = this.getTask_tmp_id();
        final Object other$task_tmp_id = other.getTask_tmp_id();
        if (this$task_tmp_id == null ? other$task_tmp_id != null : !this$task_tmp_id.equals(other$task_tmp_id))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof BkInfo2;
    }

    /**
     * Each step computes result * 59 plus the field's hash, or 43 when the field is null. With
     * objectType "a" (hash 97) and objectValue null, the first two steps give 1*59 + 97 = 156 and
     * 156*59 + 43 = 9247.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $objectType = this.getObjectType();
        result = result * PRIME + ($objectType == null ? 43 : $objectType.hashCode());
        final Object $objectValue = this.getObjectValue();
        result = result * PRIME + ($objectValue == null ? 43 : $objectValue.hashCode());
        final Object $source = this.getSource();
        result = result * PRIME + ($source == null ? 43 : $source.hashCode());
        final Object $entity_name = this.getEntity_name();
        result = result * PRIME + ($entity_name == null ? 43 : $entity_name.hashCode());
        final Object $bkConcat = this.getBkConcat();
        result = result * PRIME + ($bkConcat == null ? 43 : $bkConcat.hashCode());
        final Object $bk = this.getBk();
        result = result * PRIME + ($bk == null ? 43 : $bk.hashCode());
        final Object $ruleId = this.getRuleId();
        result = result * PRIME + ($ruleId == null ? 43 : $ruleId.hashCode());
        final Object $rule = this.getRule();
        result = result * PRIME + ($rule == null ? 43 : $rule.hashCode());
        final Object $task_tmp_id = this.getTask_tmp_id();
        result = result * PRIME + ($task_tmp_id == null ? 43 : $task_tmp_id.hashCode());
        return result;
    }

    /**
     * Embeds bk and rule through their own toString, so the output grows with the size of every
     * BkField2 tree.
     */
    @Override
    public String toString() {
        return "BkInfo2(objectType=" + this.getObjectType() + ", objectValue=" + this.getObjectValue() + ", source=" + this.getSource() + ", entity_name=" + this.getEntity_name() + ", bkConcat=" + this.getBkConcat() + ", bk=" + this.getBk() + ", ruleId=" + this.getRuleId() + ", rule=" + this.getRule() + ", task_tmp_id=" + this.getTask_tmp_id() + ")";
    }
}
