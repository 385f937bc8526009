/*
 * Base runtime exception for failed HTTP calls; subclasses supply the status code and response
 * body.
 */
package com.drarenor.athena.apimgmt.infra.http;

public abstract class HttpFailedException  extends RuntimeException {
    protected HttpFailedException() {}

    protected HttpFailedException(String message, Throwable cause) {
            super(message, cause);
    }

    public abstract int getStatusCode();

    public abstract String getRespBody();

}
