/*
 * A runtime exception built from a plain message, from an error code enum, from an explicit code
 * and message, or from those plus a cause.
 */
package com.drarenor.athena.executionengine.exception;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.athena.executionengine.enumtype.ErrorCodeEnum;

/**
 * A failure of the engine's own logic, carrying one of the engine's error codes.
 */
public class BusinessException extends DWRuntimeException {

    public BusinessException(String message) {
        super(message);
    }

    /**
     * Takes both code and message from the enum entry, so they always match that entry.
     */
    public BusinessException(ErrorCodeEnum errorCodeEnum) {
        super(errorCodeEnum.getCode(), errorCodeEnum.getMessage());
    }

    public BusinessException(String errorCode, String message) {
        super(errorCode, message);
    }

    public BusinessException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
