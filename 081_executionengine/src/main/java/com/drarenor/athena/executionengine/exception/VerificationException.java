package com.drarenor.athena.executionengine.exception;

import com.drarenor.app.container.exceptions.DWRuntimeException;

/**
 * A request or definition that fails the engine's checks.
 */
public class VerificationException extends DWRuntimeException {

    /**
     * Carries no error code. Use the two-argument form to give one.
     */
    public VerificationException(String message) {
        super(message);
    }

    public VerificationException(String errorCode, String message) {
        super(errorCode, message);
    }
}
