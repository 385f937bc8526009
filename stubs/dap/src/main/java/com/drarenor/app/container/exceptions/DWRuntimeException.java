// A stand-in for the platform's DAP framework: the unchecked exception of DW services, carrying an error code.
package com.drarenor.app.container.exceptions;

import java.util.HashMap;
import java.util.Map;

public class DWRuntimeException extends RuntimeException implements IDWException {

    private final String errorCode;
    private final Map<String, Object> instructors = new HashMap<>();

    public DWRuntimeException(String message) {
        this(null, message, null);
    }

    public DWRuntimeException(String message, Throwable cause) {
        this(null, message, cause);
    }

    public DWRuntimeException(String errorCode, String message) {
        this(errorCode, message, null);
    }

    public DWRuntimeException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorType() {
        return "system";
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public Map<String, Object> getInstructors() {
        return instructors;
    }
}
