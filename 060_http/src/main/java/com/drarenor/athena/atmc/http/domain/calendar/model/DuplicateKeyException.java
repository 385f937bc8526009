/*
 * Unchecked exception that keeps a string error code beside its message, read back through
 * getCode.
 */
package com.drarenor.athena.atmc.http.domain.calendar.model;

/**
 * DuplicateKeyException
 */
public class DuplicateKeyException extends RuntimeException {
    private final String code;

    public DuplicateKeyException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
