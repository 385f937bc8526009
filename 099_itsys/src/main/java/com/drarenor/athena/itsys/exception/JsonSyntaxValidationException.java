/*
 * Wraps a JSON syntax failure and reuses the cause's message; the cause must not be null.
 */
package com.drarenor.athena.itsys.exception;

public class JsonSyntaxValidationException extends BaseException {

    public JsonSyntaxValidationException(Throwable pCause, Class<?> pSource) {
        super(pCause.getMessage(), pCause, pSource);
    }
}
