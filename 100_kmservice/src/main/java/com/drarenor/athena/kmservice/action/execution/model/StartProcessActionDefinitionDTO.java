/*
 * Action definition that adds a process id and an async flag, both reached through hand-written
 * accessors.
 */
package com.drarenor.athena.kmservice.action.execution.model;

public class StartProcessActionDefinitionDTO extends ActionDefinitionDTO {

    private String processId;
    /**
     * Boxed Boolean, so null is a third state besides true and false; unboxing a null value throws
     * NullPointerException.
     */
    private Boolean async;

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public Boolean getAsync() {
        return async;
    }

    public void setAsync(Boolean async) {
        this.async = async;
    }
}
