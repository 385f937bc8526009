/*
 * Checked base exception that carries, besides a message and cause, the class the error is
 * attributed to.
 */
package com.drarenor.athena.itsys.exception;

public class BaseException extends Exception {

    private final Class<?> source;

    public BaseException(String pMessage, Throwable pCause, Class<?> pSource) {
        super(pMessage, pCause);
        source = pSource;
    }

    public Class<?> getSource() {
        return source;
    }
}
