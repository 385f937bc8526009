/*
 * Mutable bean pairing a rule string with a level ID and a reason object; each setter stores the
 * reference it is given with no checks, so any field may be null. It matches DecisionRuleDTO field
 * for field, differing only in the reason's type.
 */
package com.drarenor.athena.knowledgegraph.task.model;

public class DecisionRuleDO {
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
    private DecisionRuleLanguageDO signReason;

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

    public DecisionRuleLanguageDO getSignReason() {
        return signReason;
    }

    public void setSignReason(DecisionRuleLanguageDO signReason) {
        this.signReason = signReason;
    }
}
