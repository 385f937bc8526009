/*
 * Application-level exception on top of DWRuntimeException: each constructor hands an optional
 * code, message and cause straight to the parent, and toString renders the instance as JSON
 * through JsonUtil.
 */
package com.drarenor.athena.sccommon.exception;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.athena.sccommon.util.JsonUtil;

public class CustomException extends DWRuntimeException {
    /**
     * Same category for every instance, whatever code or message it carries.
     */
    public String getErrorType() {
        return "application";
    }

    public CustomException(String message) {
        super(message);
    }

    public CustomException(String code, String message) {
        super(code, message);
    }

    public CustomException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public CustomException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public String toString(){
        return JsonUtil.getJsonString(this);
    }
}
