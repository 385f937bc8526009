/*
 * Adds a JSON array of change objects to the fields inherited from RuleKeyRequest.
 */
package com.drarenor.athena.cdme.pojo.request;

import com.alibaba.fastjson.JSONArray;

public class ReportRequest extends RuleKeyRequest {

    /**
     * Stays null until setChangeObjects is called.
     */
    private JSONArray changeObjects;

    public JSONArray getChangeObjects() {
        return changeObjects;
    }

    public void setChangeObjects(JSONArray changeObjects) {
        this.changeObjects = changeObjects;
    }
}
