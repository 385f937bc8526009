/*
 * Unchecked exception that carries a numeric error code beside its message.
 */
package com.drarenor.athena.atmc.http.domain.calendar.model;

import lombok.Getter;

/**
 * 无权限异常, 带错误码
 */
@Getter
public class PermissionException extends RuntimeException {

    /**
     * Read through the Lombok getter getErrorCode.
     */
    private final int errorCode;

    public PermissionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
