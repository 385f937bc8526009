/*
 * Checked failure carrying an error code, its message and the caller's service chain info. The
 * exception message joins the code and the message, for example 311:Connection refused.
 */
package com.drarenor.athena.esp.sdk.exception;

import lombok.Getter;

@Getter
public class InvocationException extends Exception {

    private final String errorCode;

    private final String errorMessage;

    private final String chainInfo;

    public InvocationException(String errorCode, String errorMessage, String chainInfo) {
        super(errorCode + ":" + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.chainInfo = chainInfo;
    }
}
