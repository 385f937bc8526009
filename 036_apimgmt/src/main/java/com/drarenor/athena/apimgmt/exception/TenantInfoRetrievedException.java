/*
 * Reports that tenant info could not be retrieved, as a checked BaseException tagged
 * TENANT_INFO_NOT_RETRIEVED; code that catches BaseException can read getStateEnum to tell it
 * apart from the sibling exceptions.
 */
package com.drarenor.athena.apimgmt.exception;

import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;

/**
 * TenantInfo獲取異常
 */
public class TenantInfoRetrievedException extends BaseException {
    private static final long serialVersionUID = 1L;
    /**
     * Fixed here so that all four constructors tag the failure identically.
     */
    private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.TENANT_INFO_NOT_RETRIEVED;

    public TenantInfoRetrievedException(final Class<?> pClazz) {
        super(pClazz, VALIDATE_STATE_ENUM);
    }


    public TenantInfoRetrievedException(String pExceptionMsg, final Class<?> pClazz) {
        super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
    }
    public TenantInfoRetrievedException(Throwable pSrcException, final Class<?> pClazz) {
        super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

    public TenantInfoRetrievedException(String pExceptionMsg, Throwable pSrcException, final Class<?> pClazz) {
        super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

}
