/*
 * A runtime exception that always carries an error code and a message, and optionally the
 * underlying cause.
 */
package com.drarenor.athena.executionengine.exception;

import com.drarenor.app.container.exceptions.DWRuntimeException;

/**
 * A failed call to another platform service.
 */
public class ResponseStatusException extends DWRuntimeException {

    public ResponseStatusException(String errorCode, String message) {
        super(errorCode, message);
    }

    /**
     * Keeps the cause so the original failure stays in the stack trace.
     */
    public ResponseStatusException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
