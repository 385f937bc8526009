package com.drarenor.athena.cdme.core.exception;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;

/**
 * Retryable: a failed write of the repository is tried again once.
 */
public class RepositoryException extends DWRuntimeException implements Retryable {

    public RepositoryException(ErrorCodeEnum errorCodeEnum) {
        super(errorCodeEnum.getCode(), errorCodeEnum.getMessage());
    }
}
