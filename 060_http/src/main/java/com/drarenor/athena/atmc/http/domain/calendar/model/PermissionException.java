/*
 * Unchecked exception that keeps an integer error code beside its message, read back through
 * getCode.
 */
package com.drarenor.athena.atmc.http.domain.calendar.model;

/**
 * PermissionException
 */
public class PermissionException extends RuntimeException {
    private final Integer code;

    public PermissionException(Integer code, String message) {
        super(message);
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
