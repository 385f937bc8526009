/*
 * Pairs an old and a new formula action for one activity, with plain getters and setters that do
 * no checks.
 */
package com.drarenor.athena.knowledgegraph.task.model;

public class ActivityFormulaActionDTO {
    /**
     * Starts as null until set, as does newFormulaAction, so callers must handle either being
     * absent.
     */
    private FormulaActionDTO oldFormulaAction;

    private FormulaActionDTO newFormulaAction;
    public FormulaActionDTO getOldFormulaAction() {
        return oldFormulaAction;
    }

    public void setOldFormulaAction(FormulaActionDTO oldFormulaAction) {
        this.oldFormulaAction = oldFormulaAction;
    }

    public FormulaActionDTO getNewFormulaAction() {
        return newFormulaAction;
    }

    public void setNewFormulaAction(FormulaActionDTO newFormulaAction) {
        this.newFormulaAction = newFormulaAction;
    }
}
