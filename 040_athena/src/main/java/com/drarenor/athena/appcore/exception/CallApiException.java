package com.drarenor.athena.appcore.exception;

import lombok.Getter;

/**
 * A called API failed or answered with an error.
 */
@Getter
public class CallApiException extends RuntimeException {

    private final String errorCode;

    /**
     * errorCode stays null.
     */
    public CallApiException(String message) {
        this(null, message);
    }

    public CallApiException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
