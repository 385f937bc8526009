package com.drarenor.athena.ania.common;

/**
 * Error codes: a module prefix followed by a three-digit suffix.
 */
public final class ErrorCodeConstant {

    public static final String SYSTEM = "2";

    public static final Integer PARAM_MISSING_ERROR = Integer.valueOf(SYSTEM + "001");

    public static final Integer ERROR_MAX_MESSAGE = Integer.valueOf(SYSTEM + "004");

    private ErrorCodeConstant() {
    }
}
