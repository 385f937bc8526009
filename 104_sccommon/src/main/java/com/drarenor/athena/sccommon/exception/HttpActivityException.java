/*
 * Unchecked exception for failed HTTP calls that carries an optional response body and status. The
 * status is set only by the three-argument constructor and otherwise stays 0, including on the
 * constructors that take a cause. toString returns JSON from JsonUtil instead of the usual
 * Throwable text.
 */
package com.drarenor.athena.sccommon.exception;

import com.drarenor.athena.sccommon.util.JsonUtil;

public class HttpActivityException extends RuntimeException {
    private String responseBody;
    /**
     * 0 means no status was recorded, not an HTTP code.
     */
    private int httpStatus;

    public HttpActivityException(String message) {
        super(message);
    }

    public HttpActivityException(String message, String responseBody) {
        this(message);
        this.responseBody = responseBody;
    }
    public HttpActivityException(String message, String responseBody, int httpStatus) {
        this(message, responseBody);
        this.httpStatus = httpStatus;
    }

    public HttpActivityException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Keeps both the cause and a body, but the status remains 0.
     */
    public HttpActivityException(String message, Throwable cause, String responseBody) {
        this(message, cause);
        this.responseBody = responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getResponseBody() {
        return this.responseBody;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    @Override
    public String toString() {
        return JsonUtil.getJsonString(this);
    }
}
