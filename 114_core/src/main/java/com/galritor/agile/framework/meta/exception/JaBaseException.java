package com.galritor.agile.framework.meta.exception;

/**
 * Root of the framework exceptions; the cause walk in JaThrowableUtil stops at it.
 */
public class JaBaseException extends RuntimeException {

    public JaBaseException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the wrapped failure stays in the stack trace.
     */
    public JaBaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
