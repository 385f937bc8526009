/*
 * Fixed code and message pairs read through code() and message(); ResultBean uses SUCCESS (0) for
 * success results and any constant for failures.
 */
package com.drarenor.athena.base;

/**
 * 描述：通用返回码
 */
public enum ResultCode {

    SUCCESS(0, "success"),
    COMMON_ERROR_CODE(-1, "system error"),
    PARAM_ERROR(400, "parameter error"),
    TOKEN_EXPIRED(401, "token expired"),
    NO_AUDIT(403, "no audit permission"),
    QUERY_DATA_NOT_UNIQUE(500, "query data not unique");

    private final int code;

    private final String message;

    ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }
}
