/*
 * Reports that a service could not be connected to, tagging the checked BaseException with
 * SERVICE_UNABLE_CONN; it is built from either a message or a source exception, never both.
 */
package com.drarenor.athena.apimgmt.exception;

import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;

/**
 * Service無法進行連線
 */
public class ServiceConnectionFailedException extends BaseException{
    public ServiceConnectionFailedException(String errorMessage, final Class<?> pClazz) {
        super(errorMessage,pClazz,ValidateStateEnum.SERVICE_UNABLE_CONN);
    }
    public ServiceConnectionFailedException(Throwable e, final Class<?> pClazz) {
        super(e,pClazz,ValidateStateEnum.SERVICE_UNABLE_CONN);
    }
}
