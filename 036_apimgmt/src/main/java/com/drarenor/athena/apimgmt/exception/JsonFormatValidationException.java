/*
 * Reports a JSON format failure as a checked BaseException; each constructor passes FORMAT_ERROR
 * as the state, so getStateEnum returns it unless setStateEnum later replaces it.
 */
package com.drarenor.athena.apimgmt.exception;

import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;

/**
 * JSON格式異常
 */
public class JsonFormatValidationException extends BaseException {
    private static final long serialVersionUID = 1L;
    private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.FORMAT_ERROR;

    public JsonFormatValidationException(final Class<?> pClazz) {
        super(pClazz, VALIDATE_STATE_ENUM);
    }


    /**
     * Message only: no cause is attached and gSourceException stays null.
     */
    public JsonFormatValidationException(String pExceptionMsg, final Class<?> pClazz) {
        super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
    }
    public JsonFormatValidationException(Throwable pSrcException, final Class<?> pClazz) {
        super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

    /**
     * Both the message and the source are kept, and the source is also recorded as the cause.
     */
    public JsonFormatValidationException(String pExceptionMsg, Throwable pSrcException, final Class<?> pClazz) {
        super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

}
