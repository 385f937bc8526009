/*
 * Signals that an imported API was not found, as a checked BaseException whose state enum starts
 * as IMPORT_API_NOT_FOUND_ERROR whichever of the four constructors builds it.
 */
package com.drarenor.athena.apimgmt.exception;

import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;

/**
 * 匯入API不存在
 */
public class ImportApiNotFindValidationException extends BaseException {
    private static final long serialVersionUID = 1L;
    /**
     * One constant feeds every constructor, so the state does not depend on which overload is
     * used.
     */
    private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.IMPORT_API_NOT_FOUND_ERROR;

    public ImportApiNotFindValidationException(final Class<?> pClazz) {
        super(pClazz, VALIDATE_STATE_ENUM);
    }


    public ImportApiNotFindValidationException(String pExceptionMsg, final Class<?> pClazz) {
        super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
    }
    /**
     * The source exception becomes both the cause and gSourceException, while the message-only
     * overloads leave that field null.
     */
    public ImportApiNotFindValidationException(Throwable pSrcException, final Class<?> pClazz) {
        super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

    public ImportApiNotFindValidationException(String pExceptionMsg, Throwable pSrcException, final Class<?> pClazz) {
        super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

}
