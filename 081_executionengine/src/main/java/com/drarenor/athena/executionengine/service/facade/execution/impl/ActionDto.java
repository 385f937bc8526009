/*
 * Pairs an action with its parameter and a flag marking it as a metric, for use within its
 * package; the constructor sets the pair and each field has a setter.
 */
package com.drarenor.athena.executionengine.service.facade.execution.impl;

import com.drarenor.athena.executionengine.component.action.ActionBase;
import com.drarenor.athena.executionengine.component.domain.ActionParam;

class ActionDto {

    private ActionBase actionBase;
    private ActionParam actionParam;

    /**
     * Starts false; only setMetric changes it, since the constructor leaves it unset.
     */
    private boolean isMetric = false;

    public boolean isMetric() {
        return isMetric;
    }

    public void setMetric(boolean metric) {
        isMetric = metric;
    }

    public ActionBase getActionBase() {
        return actionBase;
    }

    public void setActionBase(ActionBase actionBase) {
        this.actionBase = actionBase;
    }

    public ActionParam getActionParam() {
        return actionParam;
    }

    public void setActionParam(ActionParam actionParam) {
        this.actionParam = actionParam;
    }

    public ActionDto(ActionBase actionBase, ActionParam actionParam){
        this.actionBase = actionBase;
        this.actionParam = actionParam;
    }

}
