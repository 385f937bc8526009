/*
 * Bundles a monitoring rule for transfer: the standard polling rule as raw fastjson JSON, the
 * monitor rule as a typed object, and a status flag. toString hands the whole object to
 * JsonUtil.getJsonString.
 */
package com.drarenor.athena.cdme.pojo.vo;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.cdme.JsonUtil;

public class SyncRuleInfoVo {

    private JSON standardPollingRule;
    private MonitorOpsRuleVo monitorRule;
    /**
     * Boxed, so it is null after the no-arg constructor until setStatus runs.
     */
    private Boolean status;

    public SyncRuleInfoVo() {
    }

    /**
     * The primitive status argument is autoboxed, so objects built here never hold a null status.
     */
    public SyncRuleInfoVo(JSON standardPollingRule, MonitorOpsRuleVo monitorRule, boolean status) {
        this.standardPollingRule = standardPollingRule;
        this.monitorRule = monitorRule;
        this.status = status;
    }

    public JSON getStandardPollingRule() {
        return standardPollingRule;
    }

    public void setStandardPollingRule(JSON standardPollingRule) {
        this.standardPollingRule = standardPollingRule;
    }

    public MonitorOpsRuleVo getMonitorRule() {
        return monitorRule;
    }

    public void setMonitorRule(MonitorOpsRuleVo monitorRule) {
        this.monitorRule = monitorRule;
    }

    /**
     * May return null; a caller that unboxes it into a boolean gets a NullPointerException in that
     * case.
     */
    public Boolean isStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return JsonUtil.getJsonString(this);
    }
}
