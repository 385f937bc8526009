// A stand-in for the platform's DAP framework: a checked business-rule failure of a DW service.
package com.drarenor.app.container.exceptions;

public class DWBusinessException extends DWException {

    public DWBusinessException() {
        super(null, null, null);
    }

    public DWBusinessException(String message) {
        super(message);
    }

    public DWBusinessException(String errorCode, String message) {
        super(errorCode, message);
    }

    public DWBusinessException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
