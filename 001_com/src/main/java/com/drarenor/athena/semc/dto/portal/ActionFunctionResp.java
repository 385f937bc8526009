/*
 * Response pairing an action id and name with its list of function mappings, exposed through plain
 * getters and setters.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.ActionFunctionMapping;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Generated equals, hashCode and toString cover all three fields, including the list contents.
 */
@EqualsAndHashCode
@ToString
public class ActionFunctionResp {
    private String actionId;
    private String actionName;
    private List<ActionFunctionMapping> functionList;

    public String getActionId() {
        return this.actionId;
    }

    public String getActionName() {
        return this.actionName;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public List<ActionFunctionMapping> getFunctionList() {
        return this.functionList;
    }

    public void setActionId(final String actionId) {
        this.actionId = actionId;
    }

    public void setActionName(final String actionName) {
        this.actionName = actionName;
    }

    public void setFunctionList(final List<ActionFunctionMapping> functionList) {
        this.functionList = functionList;
    }
}
