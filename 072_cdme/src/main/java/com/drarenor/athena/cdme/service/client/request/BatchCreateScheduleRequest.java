/*
 * Groups a tenant id with a list of SyncScheduleRequest rules so several schedules travel in one
 * request.
 */
package com.drarenor.athena.cdme.service.client.request;

import com.drarenor.athena.cdme.pojo.BaseEntity;

import java.util.List;

/**
 * CDM batch create schedule
 */
public class BatchCreateScheduleRequest extends BaseEntity  {

    /**
     * tenant_id
     */
    private String tenantId;

    /**
     * rule List
     */
    private List<SyncScheduleRequest> ruleList;

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * in this request too.
     */
    public BatchCreateScheduleRequest(String tenantId, List<SyncScheduleRequest> ruleList) {
        this.tenantId = tenantId;
        this.ruleList = ruleList;
    }

    public BatchCreateScheduleRequest() {
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public List<SyncScheduleRequest> getRuleList() {
        return ruleList;
    }

    public void setRuleList(List<SyncScheduleRequest> ruleList) {
        this.ruleList = ruleList;
    }
}
