/*
 * Unchecked exception with a message and an optional cause, so throwing methods need no throws
 * clause.
 */
package com.drarenor.athena.knowledgegraph.support;

public class BusinessException extends RuntimeException {

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }
}
