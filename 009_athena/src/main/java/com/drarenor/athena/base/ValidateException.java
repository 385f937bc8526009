/*
 * Unchecked exception whose getMessage returns the message given at construction, kept in its own
 * field.
 */
package com.drarenor.athena.base;

public class ValidateException extends RuntimeException {

    private final String userMessage;

    public ValidateException(String message) {
        super(message);
        this.userMessage = message;
    }

    @Override
    public String getMessage() {
        return this.userMessage;
    }
}
