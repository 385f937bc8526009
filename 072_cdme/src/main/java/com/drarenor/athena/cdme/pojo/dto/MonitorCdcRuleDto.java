/*
 * Wraps a single MonitorRuleCdcModel. It does not extend BaseEntity, so toString is Object's
 * default.
 */
package com.drarenor.athena.cdme.pojo.dto;

import com.drarenor.athena.cdme.repository.model.MonitorRuleCdcModel;

public class MonitorCdcRuleDto {

    private MonitorRuleCdcModel ruleModel;

    public MonitorCdcRuleDto() {
    }

    /**
     * Stores the model as given, including null.
     */
    public MonitorCdcRuleDto(MonitorRuleCdcModel ruleModel) {
        this.ruleModel = ruleModel;
    }

    public MonitorRuleCdcModel getRuleModel() {
        return ruleModel;
    }

    public void setRuleModel(MonitorRuleCdcModel ruleModel) {
        this.ruleModel = ruleModel;
    }
}
