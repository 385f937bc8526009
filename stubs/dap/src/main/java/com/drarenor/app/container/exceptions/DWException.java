// A stand-in for the platform's DAP framework: the checked exception of DW services, carrying an error code.
package com.drarenor.app.container.exceptions;

import java.util.HashMap;
import java.util.Map;

public class DWException extends Exception implements IDWException {

    private final String errorCode;
    private final Map<String, Object> instructors = new HashMap<>();

    public DWException(String message) {
        this(null, message, null);
    }

    public DWException(String errorCode, String message) {
        this(errorCode, message, null);
    }

    public DWException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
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
