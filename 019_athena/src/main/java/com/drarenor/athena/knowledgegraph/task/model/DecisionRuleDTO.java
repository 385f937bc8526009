/*
 * Mutable bean pairing a rule string with a level ID and a reason object; each setter stores the
 * reference it is given with no checks, so any field may be null. It matches DecisionRuleDO field
 * for field, with the reason typed as DecisionRuleLanguageDTO.
 */
package com.drarenor.athena.knowledgegraph.task.model;

public class DecisionRuleDTO {
    /**
     * 规则公式
     */
    private String rule;
    /**
     * 对应的level主键ID
     */
    private String levelId;

    /**
     * 规则理由
     */
    private DecisionRuleLanguageDTO signReason;

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public DecisionRuleLanguageDTO getSignReason() {
        return signReason;
    }

    public void setSignReason(DecisionRuleLanguageDTO signReason) {
        this.signReason = signReason;
    }
}
