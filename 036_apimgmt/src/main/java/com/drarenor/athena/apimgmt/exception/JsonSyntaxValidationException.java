/*
 * Reports a JSON syntax failure as a checked BaseException tagged JSON_SYNTAX_EXCEPTION; the four
 * constructors mirror BaseException's own and differ only in which of message and source exception
 * they pass up.
 */
package com.drarenor.athena.apimgmt.exception;

import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;

/**
 * JSON語法(格式)異常
 */
public class JsonSyntaxValidationException extends BaseException {
    private static final long serialVersionUID = 1L;
    private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.JSON_SYNTAX_EXCEPTION;

    public JsonSyntaxValidationException(final Class<?> pClazz) {
        super(pClazz, VALIDATE_STATE_ENUM);
    }


    public JsonSyntaxValidationException(String pExceptionMsg, final Class<?> pClazz) {
        super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
    }
    /**
     * With only a source exception, the detail message becomes the source's toString(), or null if
     * the source is null.
     */
    public JsonSyntaxValidationException(Throwable pSrcException, final Class<?> pClazz) {
        super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

    public JsonSyntaxValidationException(String pExceptionMsg, Throwable pSrcException, final Class<?> pClazz) {
        super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

}
