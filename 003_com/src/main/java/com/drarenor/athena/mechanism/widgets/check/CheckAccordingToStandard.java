/*
 * Describes one check against a standard polling rule: the job node to check, its data source and
 * field, the business condition, the business logic path, the object API and type, and who gets
 * notified. It is a mutable bean with no logic of its own; each setter stores its argument as
 * given, so any field stays null until it is set.
 */
package com.drarenor.athena.mechanism.widgets.check;

import com.drarenor.athena.kg.monitorRule.StandardPollingRuleDesign;
import com.drarenor.athena.mechanism.widgets.condition.BusinessCondition;
import lombok.Data;

/**
 * Because every getter and setter is written out, Lombok generates only the no-argument
 * constructor, toString, equals and hashCode, and the last two compare all ten fields.
 */
@Data
public class CheckAccordingToStandard {

    public String getCheckJob() {
        return checkJob;
    }

    public String getJobCode() {
        return jobCode;
    }

    public String getCheckDataSource() {
        return checkDataSource;
    }

    public String getCheckField() {
        return checkField;
    }

    public BusinessCondition getBusinessCondition() {
        return businessCondition;
    }

    /**
     * Returns the held rule reference itself, not a copy, so callers share it with this object.
     */
    public StandardPollingRuleDesign getStandardPollingRule() {
        return standardPollingRule;
    }

    public String getEocPath() {
        return eocPath;
    }

    public String getObjectApiActionId() {
        return objectApiActionId;
    }

    public String getNotifyParty() {
        return notifyParty;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setCheckJob(String checkJob) {
        this.checkJob = checkJob;
    }

    public void setJobCode(String jobCode) {
        this.jobCode = jobCode;
    }

    public void setCheckDataSource(String checkDataSource) {
        this.checkDataSource = checkDataSource;
    }

    public void setCheckField(String checkField) {
        this.checkField = checkField;
    }

    /**
     * Stores the condition as passed; null is accepted and simply replaces any earlier value.
     */
    public void setBusinessCondition(BusinessCondition businessCondition) {
        this.businessCondition = businessCondition;
    }

    public void setStandardPollingRule(StandardPollingRuleDesign standardPollingRule) {
        this.standardPollingRule = standardPollingRule;
    }

    public void setEocPath(String eocPath) {
        this.eocPath = eocPath;
    }

    public void setObjectApiActionId(String objectApiActionId) {
        this.objectApiActionId = objectApiActionId;
    }

    public void setNotifyParty(String notifyParty) {
        this.notifyParty = notifyParty;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    //检查Job节点ID
    private String checkJob;

    //检查Job的节点编号
    private String jobCode;

    //检查数据源
    private String checkDataSource;

    //检查字段
    private String checkField;

    //业务条件
    private BusinessCondition businessCondition;

    //标准轮询规则
    private StandardPollingRuleDesign standardPollingRule;

    //业务逻辑
    private String eocPath;

    //对象Api
    private String objectApiActionId;

    //通知对象
    private String notifyParty;

    //对象类型
    private String objectType;

}
