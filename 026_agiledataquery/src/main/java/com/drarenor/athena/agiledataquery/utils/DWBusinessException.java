/*
 * Unchecked business error with an optional code and its message; the one-argument constructor
 * leaves the code null, and the message also becomes the exception's own message.
 */
package com.drarenor.athena.agiledataquery.utils;

import lombok.Getter;

@Getter
public class DWBusinessException extends RuntimeException {

    private final String errorCode;

    private final String errorMessage;

    public DWBusinessException(String errorMessage) {
        this(null, errorMessage);
    }

    public DWBusinessException(String errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
