/*
 * Business exception that keeps an execution map in its own field, read and replaced through
 * overridden accessors.
 */
package com.drarenor.athena.appcore.exception;

import java.util.Map;

public class EspBusinessException extends BusinessException {
    /**
     * Null until setExecution runs; the setter stores the caller's map reference, not a copy.
     */
    private Map<String, Object> execution;

    @Override
    public Map<String, Object> getExecution() {
        return execution;
    }

    @Override
    public void setExecution(final Map<String, Object> execution) {
        this.execution = execution;
    }
}
