package com.drarenor.athena.smartdata.sdk.exception;

import lombok.Getter;

/**
 * Error of a datasource call, carrying the error code and message of the failed request.
 */
@Getter
public class CustomException extends RuntimeException {

    private final String errorCode;

    private final String errorMessage;

    public CustomException(String errorMessage) {
        // errorCode stays null; getMessage and getErrorMessage return the same text.
        this(null, errorMessage);
    }

    public CustomException(String errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
