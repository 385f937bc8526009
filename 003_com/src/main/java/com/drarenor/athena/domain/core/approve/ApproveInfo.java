package com.drarenor.athena.domain.core.approve;

import com.drarenor.athena.domain.definition.Identity;

import java.util.List;

public class ApproveInfo {
    /**
     * The two constants hold the same words as the names of the sequence and decision fields;
     * being static, they take no part in equals, hashCode or toString.
     */
    public static final String SEQ = "sequence";
    public static final String DEC = "decision";
    /**
     * 模板id
     */
    private String templateId;
    /**
     * 模板名称
     */
    private String templateName;
    /**
     * 是否启用审批：yes；no；
     */
    private String enableApprove;
    /**
     * 是否启动修改审批模板：yes；no；
     */
    private String enableModify;
    /**
     * 审核模型类型
     */
    private String type;
    /**
     * 发起审批节点
     */
    private ApproveInitiator initiator;
    /**
     * 批准节点
     */
    private ApproveDecision decision;

    /**
     * 审批节点
     */
    private List<ApproveSequenceItem> sequence;

    /**
     * 如果遇到重复的审批节点，是否略过之前审批的人
     */
    private String sequenceRepeatActSkip;

    /**
     * 预设变量
     */
    private List<Identity> presetVariables;

    public String getTemplateId() {
        return templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getEnableApprove() {
        return enableApprove;
    }

    public String getEnableModify() {
        return enableModify;
    }

    public String getType() {
        return type;
    }

    public ApproveInitiator getInitiator() {
        return initiator;
    }

    public ApproveDecision getDecision() {
        return decision;
    }

    public List<ApproveSequenceItem> getSequence() {
        return sequence;
    }

    public String getSequenceRepeatActSkip() {
        return sequenceRepeatActSkip;
    }

    public List<Identity> getPresetVariables() {
        return presetVariables;
    }

    public void setTemplateId(final String templateId) {
        this.templateId = templateId;
    }

    public void setTemplateName(final String templateName) {
        this.templateName = templateName;
    }

    /**
     * Any string is stored; the yes/no values in the field comment are not enforced, so "Yes" or
     * null would be kept and would compare unequal to "yes".
     */
    public void setEnableApprove(final String enableApprove) {
        this.enableApprove = enableApprove;
    }

    public void setEnableModify(final String enableModify) {
        this.enableModify = enableModify;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setInitiator(final ApproveInitiator initiator) {
        this.initiator = initiator;
    }

    public void setDecision(final ApproveDecision decision) {
        this.decision = decision;
    }

    /**
     * The list is kept by reference and in the caller's order, and that order takes part in equals
     * and hashCode.
     */
    public void setSequence(final List<ApproveSequenceItem> sequence) {
        this.sequence = sequence;
    }

    public void setSequenceRepeatActSkip(final String sequenceRepeatActSkip) {
        this.sequenceRepeatActSkip = sequenceRepeatActSkip;
    }

    /**
     * Identity elements are later compared through their own equals whenever two ApproveInfo
     * instances are compared.
     */
    public void setPresetVariables(final List<Identity> presetVariables) {
        this.presetVariables = presetVariables;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ApproveInfo)) return false;
        final ApproveInfo other = (ApproveInfo) o;
        // The other side's canEqual is consulted so that a subclass which narrows canEqual can
        // refuse equality in both directions.
        if (!other.canEqual((Object) this)) return false;
        final Object this$templateId = this.getTemplateId();
        final Object other$templateId = other.getTemplateId();
        if (this$templateId == null ? other$templateId != null : !this$templateId.equals(other$templateId))
            return false;
        final Object this$templateName = this.getTemplateName();
        final Object other$templateName = other.getTemplateName();
        if (this$templateName == null ? other$templateName != null : !this$templateName.equals(other$templateName))
            return false;
        final Object this$enableApprove = this.getEnableApprove();
        final Object other$enableApprove = other.getEnableApprove();
        if (this$enableApprove == null ? other$enableApprove != null : !this$enableApprove.equals(other$enableApprove))
            return false;
        final Object this$enableModify = this.getEnableModify();
        final Object other$enableModify = other.getEnableModify();
        if (this$enableModify == null ? other$enableModify != null : !this$enableModify.equals(other$enableModify))
            return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$initiator = this.getInitiator();
        final Object other$initiator = other.getInitiator();
        if (this$initiator == null ? other$initiator != null : !this$initiator.equals(other$initiator)) return false;
        final Object this$decision = this.getDecision();
        final Object other$decision = other.getDecision();
        // Comparison recurses into ApproveDecision.equals, which in turn compares its rule lists
        // element by element.
        if (this$decision == null ? other$decision != null : !this$decision.equals(other$decision)) return false;
        final Object this$sequence = this.getSequence();
        final Object other$sequence = other.getSequence();
        // A null sequence list and an empty one are not equal, because the null branch requires
        // the other side to be null too.
        if (this$sequence == null ? other$sequence != null : !this$sequence.equals(other$sequence)) return false;
        final Object this$sequenceRepeatActSkip = this.getSequenceRepeatActSkip();
        final Object other$sequenceRepeatActSkip = other.getSequenceRepeatActSkip();
        if (this$sequenceRepeatActSkip == null ? other$sequenceRepeatActSkip != null : !this$sequenceRepeatActSkip.equals(other$sequenceRepeatActSkip))
            return false;
        final Object this$presetVariables = this.getPresetVariables();
        final Object other$presetVariables = other.getPresetVariables();
        if (this$presetVariables == null ? other$presetVariables != null : !this$presetVariables.equals(other$presetVariables))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ApproveInfo;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $templateId = this.getTemplateId();
        // Hashing mixes the fields in the same order as equals; with ten fields the running
        // product can overflow int and wrap, which is acceptable because hashCode only has to
        // agree with equals.
        result = result * PRIME + ($templateId == null ? 43 : $templateId.hashCode());
        final Object $templateName = this.getTemplateName();
        result = result * PRIME + ($templateName == null ? 43 : $templateName.hashCode());
        final Object $enableApprove = this.getEnableApprove();
        result = result * PRIME + ($enableApprove == null ? 43 : $enableApprove.hashCode());
        final Object $enableModify = this.getEnableModify();
        result = result * PRIME + ($enableModify == null ? 43 : $enableModify.hashCode());
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $initiator = this.getInitiator();
        result = result * PRIME + ($initiator == null ? 43 : $initiator.hashCode());
        final Object $decision = this.getDecision();
        // The nested ApproveDecision.hashCode is used here. Mutating that decision, or any shared
        // list, after this object goes into a hash-based collection changes its hash and leaves it
        // unfindable there.
        result = result * PRIME + ($decision == null ? 43 : $decision.hashCode());
        final Object $sequence = this.getSequence();
        result = result * PRIME + ($sequence == null ? 43 : $sequence.hashCode());
        final Object $sequenceRepeatActSkip = this.getSequenceRepeatActSkip();
        result = result * PRIME + ($sequenceRepeatActSkip == null ? 43 : $sequenceRepeatActSkip.hashCode());
        final Object $presetVariables = this.getPresetVariables();
        result = result * PRIME + ($presetVariables == null ? 43 : $presetVariables.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Nested objects and lists contribute their own toString text, and null fields print as
        // the word null.
        return "ApproveInfo(templateId=" + this.getTemplateId() + ", templateName=" + this.getTemplateName() + ", enableApprove=" + this.getEnableApprove() + ", enableModify=" + this.getEnableModify() + ", type=" + this.getType() + ", initiator=" + this.getInitiator() + ", decision=" + this.getDecision() + ", sequence=" + this.getSequence() + ", sequenceRepeatActSkip=" + this.getSequenceRepeatActSkip() + ", presetVariables=" + this.getPresetVariables() + ")";
    }
}
