/*
 * Extends the action definition with two plain strings, variableName and eocLevel, read and
 * written through hand-written accessors that do no checking.
 */
package com.drarenor.athena.kmservice.action.execution.model;

public class GetMechanismVariableActionDefinitionDTO extends ActionDefinitionDTO {
    private String variableName;
    /**
     * Stays null until set, like variableName, since no constructor fills either field.
     */
    private String eocLevel;

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public String getEocLevel() {
        return eocLevel;
    }

    public void setEocLevel(String eocLevel) {
        this.eocLevel = eocLevel;
    }
}
