/*
 * Holds the decision node of an approval template: a key for the review option, the option list,
 * the decision rule list and a strategy string. All state lives in four mutable fields that the
 * setters fill without any checks, so any string, null or list is accepted as given. equals,
 * hashCode and toString read the fields through the getters. Two instances are equal exactly when
 * every field matches, with null matching only null.
 */
package com.drarenor.athena.domain.core.approve;

import java.util.List;

public class ApproveDecision {

    /**
     * 審核選項Key
     */
    private String ruleVariableKey;
    /**
     * 審核選項列表
     */
    private List<ApproveDecisionVariable> ruleVariables;
    /**
     * 批准决策列表
     */
    private List<ApproveDecisionItem> decisionRules;

    /**
     * 批准策略，类型有：单或：once；单与：all；组内单与，组间与：all_once；
     */
    private String type;

    public String getRuleVariableKey() {
        return ruleVariableKey;
    }

    public List<ApproveDecisionVariable> getRuleVariables() {
        return ruleVariables;
    }

    public List<ApproveDecisionItem> getDecisionRules() {
        return decisionRules;
    }

    public String getType() {
        return type;
    }

    public void setRuleVariableKey(final String ruleVariableKey) {
        this.ruleVariableKey = ruleVariableKey;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getRuleVariables and change the results of equals and hashCode.
     */
    public void setRuleVariables(final List<ApproveDecisionVariable> ruleVariables) {
        this.ruleVariables = ruleVariables;
    }

    public void setDecisionRules(final List<ApproveDecisionItem> decisionRules) {
        this.decisionRules = decisionRules;
    }

    /**
     * Accepts any string; the strategy names in the field comment are not checked here, and equals
     * compares them case-sensitively.
     */
    public void setType(final String type) {
        this.type = type;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ApproveDecision)) return false;
        final ApproveDecision other = (ApproveDecision) o;
        // Asking the other object's canEqual keeps equality symmetric if a subclass overrides
        // canEqual to reject plain ApproveDecision instances.
        if (!other.canEqual((Object) this)) return false;
        final Object this$ruleVariableKey = this.getRuleVariableKey();
        final Object other$ruleVariableKey = other.getRuleVariableKey();
        if (this$ruleVariableKey == null ? other$ruleVariableKey != null : !this$ruleVariableKey.equals(other$ruleVariableKey))
            return false;
        final Object this$ruleVariables = this.getRuleVariables();
        final Object other$ruleVariables = other.getRuleVariables();
        // List equality follows the List contract, so the same rules in a different order make two
        // decisions unequal.
        if (this$ruleVariables == null ? other$ruleVariables != null : !this$ruleVariables.equals(other$ruleVariables))
            return false;
        final Object this$decisionRules = this.getDecisionRules();
        final Object other$decisionRules = other.getDecisionRules();
        if (this$decisionRules == null ? other$decisionRules != null : !this$decisionRules.equals(other$decisionRules))
            return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ApproveDecision;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $ruleVariableKey = this.getRuleVariableKey();
        // Each field folds in as result times 59 plus its hash, with 43 standing for null; with
        // all four fields null the running value goes 102, 6061, 357642, 21100921.
        result = result * PRIME + ($ruleVariableKey == null ? 43 : $ruleVariableKey.hashCode());
        final Object $ruleVariables = this.getRuleVariables();
        result = result * PRIME + ($ruleVariables == null ? 43 : $ruleVariables.hashCode());
        final Object $decisionRules = this.getDecisionRules();
        result = result * PRIME + ($decisionRules == null ? 43 : $decisionRules.hashCode());
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ApproveDecision(ruleVariableKey=" + this.getRuleVariableKey() + ", ruleVariables=" + this.getRuleVariables() + ", decisionRules=" + this.getDecisionRules() + ", type=" + this.getType() + ")";
    }
}
