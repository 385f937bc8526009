/*
 * Exception that can carry an optional Integer code alongside its message, where the code stays
 * null unless a code-taking constructor or setCode sets it.
 */
package com.drarenor.athena.kg.statement.exception;

/**
 * Because it extends RuntimeException, callers need not declare or catch it.
 */
public class StatementMatchException extends RuntimeException {

    /**
     * Package-private and mutable, and null means no code was given.
     */
    Integer code;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public StatementMatchException() {
    }

    public StatementMatchException(String message) {
        super(message);
    }

    public StatementMatchException(Integer code, String message) {
        super(message);
        this.code = code;
    }

    public StatementMatchException(String message, Throwable cause) {
        super(message, cause);
    }

    public StatementMatchException(Integer code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public StatementMatchException(Throwable cause) {
        super(cause);
    }

    /**
     * Passes straight through to RuntimeException's full constructor, letting subclasses turn off
     * suppression or stack-trace capture.
     */
    protected StatementMatchException(String message, Throwable cause,
                          boolean enableSuppression,
                          boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }



}
