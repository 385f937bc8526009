/*
 * Describes a quantity-based check: the job node and project, the business condition and polling
 * rule, the business logic path and full path, the quantity condition, a data state code, and who
 * gets notified. Like CheckAccordingToStandard it is a mutable bean with no logic of its own. It
 * shares seven fields with that class but, in place of the data source, field and object API, it
 * holds projectCode, fullPath, quantityCondition and dataStateCode.
 */
package com.drarenor.athena.mechanism.widgets.check;

import com.drarenor.athena.kg.monitorRule.StandardPollingRuleDesign;
import com.drarenor.athena.mechanism.widgets.condition.BusinessCondition;
import com.drarenor.athena.mechanism.widgets.condition.ByQuantityCondition;
import lombok.Data;

/**
 * The accessors are handwritten, so Lombok adds only the no-argument constructor, toString, equals
 * and hashCode, with equality covering all eleven fields.
 */
@Data
public class CheckByQuantity {

    //检查Job节点ID
    private String checkJob;

    //检查Job的节点编号
    private String jobCode;

    //项目代号
    private String projectCode;

    //业务条件
    private BusinessCondition businessCondition;

    //标准轮询规则
    private StandardPollingRuleDesign standardPollingRule;

    //业务逻辑
    private String eocPath;

    //完整路径
    private String fullPath;

    //通知对象
    private String notifyParty;

    //对象类型
    private String objectType;

    //数量条件
    private ByQuantityCondition quantityCondition;

    // 状态码
    private String dataStateCode;

    public String getCheckJob() {
        return checkJob;
    }

    public String getJobCode() {
        return jobCode;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public BusinessCondition getBusinessCondition() {
        return businessCondition;
    }

    public StandardPollingRuleDesign getStandardPollingRule() {
        return standardPollingRule;
    }

    public String getEocPath() {
        return eocPath;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getNotifyParty() {
        return notifyParty;
    }

    public String getObjectType() {
        return objectType;
    }

    /**
     * Returns the held quantity condition reference, not a copy; it is null until
     * setQuantityCondition runs.
     */
    public ByQuantityCondition getQuantityCondition() {
        return quantityCondition;
    }

    /**
     * The state code is a plain string, with no check against any set of allowed values.
     */
    public String getDataStateCode() { return dataStateCode; }

    public void setCheckJob(String checkJob) {
        this.checkJob = checkJob;
    }

    public void setJobCode(String jobCode) {
        this.jobCode = jobCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public void setBusinessCondition(BusinessCondition businessCondition) {
        this.businessCondition = businessCondition;
    }

    public void setStandardPollingRule(StandardPollingRuleDesign standardPollingRule) {
        this.standardPollingRule = standardPollingRule;
    }

    public void setEocPath(String eocPath) {
        this.eocPath = eocPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setNotifyParty(String notifyParty) {
        this.notifyParty = notifyParty;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setQuantityCondition(ByQuantityCondition quantityCondition) {
        this.quantityCondition = quantityCondition;
    }

    /**
     * Replaces the state code as given, including null or an empty string.
     */
    public void setDataStateCode(String dataStateCode) {
        this.dataStateCode = dataStateCode;
    }
}
