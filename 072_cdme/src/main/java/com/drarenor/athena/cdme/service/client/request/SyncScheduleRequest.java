/*
 * Describes one schedule to sync. Rule id and tenant id are passed up to ScheduleBaseRequest, and
 * this class adds an action id, a JSONArray of triggers and an enable status kept as a String.
 * BatchCreateScheduleRequest carries lists of these.
 */
package com.drarenor.athena.cdme.service.client.request;

import com.alibaba.fastjson.JSONArray;

/**
 * CDM Sync Tick request
 */
public class SyncScheduleRequest extends ScheduleBaseRequest {
    /**
     * action id
     */
    private String actionId;
    /**
     * trigger
     */
    private JSONArray triggers;

    /**
     * Kept as a String, so no set of allowed values is enforced here.
     */
    private String enableStatus;

    public SyncScheduleRequest(String ruleId, String tenantId, String actionId, JSONArray triggers, String enableStatus) {
        // The super call has to come first in the constructor; the three local fields are assigned
        // after the parent has stored rule id and tenant id.
        super(ruleId, tenantId);
        this.actionId = actionId;
        this.triggers = triggers;
        this.enableStatus = enableStatus;
    }
    public SyncScheduleRequest() {
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public JSONArray getTriggers() {
        return triggers;
    }

    public void setTriggers(JSONArray triggers) {
        this.triggers = triggers;
    }

    public String getEnableStatus() {
        return enableStatus;
    }

    public void setEnableStatus(String enableStatus) {
        this.enableStatus = enableStatus;
    }
}
