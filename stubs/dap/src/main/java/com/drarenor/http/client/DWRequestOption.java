// A stand-in for the platform's DAP framework: per-call options of DWHttpClient: whether to pass on the current request's DW headers.
package com.drarenor.http.client;

public class DWRequestOption {

    private final boolean appendServiceContextHeaders;

    public DWRequestOption(boolean appendServiceContextHeaders) {
        this.appendServiceContextHeaders = appendServiceContextHeaders;
    }

    public boolean isAppendServiceContextHeaders() {
        return appendServiceContextHeaders;
    }
}
