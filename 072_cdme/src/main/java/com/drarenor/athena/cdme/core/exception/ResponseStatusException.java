/*
 * Unchecked, retryable application error built from an ErrorCodeEnum's code and message or from a
 * plain message, with an optional cause. When it is the cause of a listener failure, the consumer
 * error handler requeues the message only if it has not been redelivered yet.
 */
package com.drarenor.athena.cdme.core.exception;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;

public class ResponseStatusException extends DWRuntimeException implements Retryable {

    public ResponseStatusException(ErrorCodeEnum errorCodeEnum) {
        super(errorCodeEnum.getCode(), errorCodeEnum.getMessage());
    }

    public ResponseStatusException(ErrorCodeEnum errorCodeEnum, Throwable t) {
        super(errorCodeEnum.getCode(), errorCodeEnum.getMessage(), t);
    }

    @Override
    public String getErrorType() {
        return "application";
    }

    public ResponseStatusException(String message) {
        super(message);
    }

    public ResponseStatusException(String message, Throwable cause) {
        super(message, cause);
    }
}
