package com.drarenor.athena.cdme.core.exception;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;

/**
 * 业务异常, carrying its error code.
 */
public class BusinessException extends DWRuntimeException {

    public BusinessException(ErrorCodeEnum errorCodeEnum) {
        super(errorCodeEnum.getCode(), errorCodeEnum.getMessage());
    }

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String errorCode, String message) {
        super(errorCode, message);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }
}
