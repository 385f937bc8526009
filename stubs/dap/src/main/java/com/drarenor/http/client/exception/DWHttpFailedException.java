// A stand-in for the platform's DAP framework: an HTTP call that answered with an error status.
package com.drarenor.http.client.exception;

public class DWHttpFailedException extends Exception {

    private final int statusCode;
    private final String responseBody;

    public DWHttpFailedException(int statusCode, String responseBody) {
        super("HTTP " + statusCode + ": " + responseBody);
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
