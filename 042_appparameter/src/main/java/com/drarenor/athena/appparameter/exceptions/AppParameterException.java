/*
 * Unchecked exception the app-parameter code throws for missing beans and failed SQL, optionally
 * wrapping a cause.
 */
package com.drarenor.athena.appparameter.exceptions;

public class AppParameterException extends RuntimeException {

    public AppParameterException(String message) {
        super(message);
    }

    public AppParameterException(String message, Throwable cause) {
        super(message, cause);
    }

}
