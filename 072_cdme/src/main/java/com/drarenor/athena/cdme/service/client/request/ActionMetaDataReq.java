/*
 * Carries one action id as a request body; it can be built with that id directly, or empty and
 * then filled through setActionId.
 */
package com.drarenor.athena.cdme.service.client.request;

import com.drarenor.athena.cdme.pojo.BaseEntity;

/**
 * Action metadata request parameters
 */
public class ActionMetaDataReq extends BaseEntity  {
    /**
     * actionId
     */
    private String actionId;

    public ActionMetaDataReq(String actionId) {
        this.actionId = actionId;
    }

    public ActionMetaDataReq() {
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
}
