package com.drarenor.athena.sccommon.exception;

import com.drarenor.athena.sccommon.util.JsonUtil;

/**
 * Runtime exception for a failed script activity; toString renders it as JSON.
 */
public class JsActivityException extends RuntimeException {
    public JsActivityException(String msg) {
        super(msg);
    }

    @Override
    public String toString() {
        // Renders the exception's properties as JSON instead of the class name and message.
        return JsonUtil.getJsonString(this);
    }
}
