/*
 * Records the outcome of one executed action: its id, a record count, a type description, its name
 * and a list of query strings.
 */
package com.drarenor.athena.executionengine.dto.runinfo;

import java.util.List;

public class ActionExecutionDto {
    private String actionId;

    /**
     * Primitive int, so it reads 0 when the no-argument constructor is used and the setter is
     * never called.
     */
    private int recordCount;

    private String actionTypeDescription;

    private String actionName;

    private List<String> query;

    public List<String> getQuery() {
        return query;
    }

    public void setQuery(List<String> query) {
        this.query = query;
    }

    /**
     * Sets only the four scalar fields. query stays null until setQuery is called, so code that
     * reads getQuery must handle null.
     */
    public ActionExecutionDto(String actionId, int recordCount, String actionTypeDescription, String actionName) {
        this.actionId = actionId;
        this.recordCount = recordCount;
        this.actionTypeDescription = actionTypeDescription;
        this.actionName = actionName;
    }

    public ActionExecutionDto() {
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public String getActionTypeDescription() {
        return actionTypeDescription;
    }

    public void setActionTypeDescription(String actionTypeDescription) {
        this.actionTypeDescription = actionTypeDescription;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
