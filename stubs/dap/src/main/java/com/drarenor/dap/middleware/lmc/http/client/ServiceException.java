// A stand-in for the platform's DAP framework: a failed LMC service call.
package com.drarenor.dap.middleware.lmc.http.client;

public class ServiceException extends RuntimeException {

    public ServiceException(String message) {
        super(message);
    }
}
