/*
 * Passes an ErrorCode's code and message to DWRuntimeException, so callers throw, for example, new
 * BusinessException(ErrorCode.ERROR_LOGIN_CODE).
 */
package com.drarenor.athena.schedulemanager.core.exception;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.athena.schedulemanager.core.message.ErrorCode;

/**
 * 业务异常, carrying its error code.
 */
public class BusinessException extends DWRuntimeException {

    public BusinessException(ErrorCode errorCode) {
        super(errorCode.getCode(), errorCode.getMessage());
    }
}
