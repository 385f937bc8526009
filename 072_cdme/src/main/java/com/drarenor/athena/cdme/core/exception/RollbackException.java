/*
 * Unchecked, retryable application error created from an ErrorCodeEnum, from an explicit code and
 * message, or from a message with an optional cause. As a Retryable cause it makes the consumer
 * error handler requeue the message once.
 */
package com.drarenor.athena.cdme.core.exception;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;

public class RollbackException extends DWRuntimeException implements Retryable {
    public RollbackException(ErrorCodeEnum errorCodeEnum) {
        super(errorCodeEnum.getCode(), errorCodeEnum.getMessage());
    }

    @Override
    public String getErrorType() {
        return "application";
    }

    public RollbackException(String message) {
        super(message);
    }

    public RollbackException(String errorCode, String message) {
        super(errorCode, message);
    }

    public RollbackException(String message, Throwable cause) {
        super(message, cause);
    }
}
