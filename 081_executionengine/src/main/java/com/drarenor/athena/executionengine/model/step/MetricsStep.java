/*
 * Metrics step model implementing IStep; besides step and type it holds an actionId and three
 * fastjson JSONArrays for dynamic dimensions, measures and filters. Every accessor stores or
 * returns the reference as given, with no copying or validation. A caller that mutates a returned
 * array therefore changes this step's data, and null is accepted for any field.
 */
package com.drarenor.athena.executionengine.model.step;

import com.alibaba.fastjson.JSONArray;

public class MetricsStep implements IStep {

    private String actionId;

    private String step;

    private JSONArray dynamicDimensions;

    private JSONArray dynamicMeasure;

    private JSONArray dynamicFilter;

    private String type;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public JSONArray getDynamicDimensions() {
        return dynamicDimensions;
    }

    public void setDynamicDimensions(JSONArray dynamicDimensions) {
        this.dynamicDimensions = dynamicDimensions;
    }

    public JSONArray getDynamicMeasure() {
        return dynamicMeasure;
    }

    public void setDynamicMeasure(JSONArray dynamicMeasure) {
        this.dynamicMeasure = dynamicMeasure;
    }

    public JSONArray getDynamicFilter() {
        return dynamicFilter;
    }

    public void setDynamicFilter(JSONArray dynamicFilter) {
        this.dynamicFilter = dynamicFilter;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
