// A stand-in for the platform's DAP framework: a DW service argument that is missing or wrong.
package com.drarenor.app.container.exceptions;

public class DWArgumentException extends DWBusinessException {

    private final String argumentName;

    public DWArgumentException(String argumentName, String message) {
        super("DW_ARGUMENT_ERROR", message);
        this.argumentName = argumentName;
    }

    public String getArgumentName() {
        return argumentName;
    }
}
