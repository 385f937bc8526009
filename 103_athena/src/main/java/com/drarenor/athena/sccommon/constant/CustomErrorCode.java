package com.drarenor.athena.sccommon.constant;

/**
 * Error code and message taken from a failed call.
 */
public class CustomErrorCode {

    private final String code;

    private final String message;

    /**
     * Both values are fixed at construction and kept as given.
     */
    public CustomErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
