/*
 * Unchecked error whose code and message come from an ErrorCodeEnum. Because it is UnRetryable,
 * the consumer error handler acknowledges the failed message instead of requeuing it.
 */
package com.drarenor.athena.cdme.core.exception;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;

public class ArgumentValidException extends DWRuntimeException implements UnRetryable {

    public ArgumentValidException(ErrorCodeEnum errorCodeEnum) {
        super(errorCodeEnum.getCode(), errorCodeEnum.getMessage());
    }

    @Override
    public String getErrorType() {
        return "application";
    }
}
