/*
 * Reports a step's outcome; the constructors fill success, then message, then data, and leave
 * later fields null.
 */
package com.drarenor.athena.executionengine.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Outcome of an internal step: success flag, message and data.
 */
@Data
@NoArgsConstructor
public class ServiceResult {
    /**
     * Boxed, so an instance from the no-argument constructor has a null outcome, unlike the
     * primitive constructor parameters.
     */
    private Boolean success;
    private String message;
    private Object data;

    public ServiceResult(boolean success) {
        this.success = success;
    }

    public ServiceResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public ServiceResult(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }
}
