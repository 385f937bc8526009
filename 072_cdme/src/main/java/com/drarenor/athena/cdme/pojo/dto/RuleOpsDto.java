/*
 * Groups four models for one rule operation: the rule, its trigger, a trigger instance and a
 * record. The argument constructor fills only the first three, so the record model stays null
 * until setRecordModel is called. The class has no toString override.
 */
package com.drarenor.athena.cdme.pojo.dto;

import com.drarenor.athena.cdme.repository.model.MonitorRecordModel;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerInsModel;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerModel;

public class RuleOpsDto {

    private MonitorRuleModel ruleModel;
    private MonitorTriggerModel triggerModel;
    /**
     * Its accessors are getIns and setIns.
     */
    private MonitorTriggerInsModel ins;
    /**
     * Neither constructor sets this field; only setRecordModel does.
     */
    private MonitorRecordModel recordModel;

    public RuleOpsDto(MonitorRuleModel ruleModel, MonitorTriggerModel triggerModel, MonitorTriggerInsModel ins) {
        this.ruleModel = ruleModel;
        this.triggerModel = triggerModel;
        this.ins = ins;
    }

    /**
     * Leaves all four fields null.
     */
    public RuleOpsDto() {
    }

    public MonitorRuleModel getRuleModel() {
        return ruleModel;
    }

    public void setRuleModel(MonitorRuleModel ruleModel) {
        this.ruleModel = ruleModel;
    }

    public MonitorTriggerModel getTriggerModel() {
        return triggerModel;
    }

    public void setTriggerModel(MonitorTriggerModel triggerModel) {
        this.triggerModel = triggerModel;
    }

    public MonitorTriggerInsModel getIns() {
        return ins;
    }

    public void setIns(MonitorTriggerInsModel ins) {
        this.ins = ins;
    }

    public MonitorRecordModel getRecordModel() {
        return recordModel;
    }

    public void setRecordModel(MonitorRecordModel recordModel) {
        this.recordModel = recordModel;
    }
}
