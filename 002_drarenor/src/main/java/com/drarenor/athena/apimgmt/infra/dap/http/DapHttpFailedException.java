package com.drarenor.athena.apimgmt.infra.dap.http;

import com.drarenor.athena.apimgmt.infra.http.HttpFailedException;
import com.drarenor.http.client.exception.DWHttpFailedException;

/**
 * A failed call of DapApiMgmtHttpClientWrapper: the error status and body of the DW client, or an I/O failure (status -1).
 */
public class DapHttpFailedException extends HttpFailedException {

    private final int statusCode;
    private final String respBody;

    /**
     * Keeps the DW client's status and body, so callers see the peer's own answer.
     */
    public DapHttpFailedException(DWHttpFailedException e) {
        super(e.getMessage(), e);
        this.statusCode = e.getStatusCode();
        this.respBody = e.getResponseBody();
    }

    public DapHttpFailedException(String message, Throwable cause) {
        super(message, cause);
        // -1 means no HTTP status was received, and the body is then null.
        this.statusCode = -1;
        this.respBody = null;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getRespBody() {
        return respBody;
    }
}
