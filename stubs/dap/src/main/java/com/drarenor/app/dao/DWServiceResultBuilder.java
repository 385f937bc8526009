// A stand-in for the platform's DAP framework: builds the {success, message, data} result of a DW service.
package com.drarenor.app.dao;

import java.util.LinkedHashMap;
import java.util.Map;

public class DWServiceResultBuilder {

    public static Object build(Object data) {
        return build(true, null, data);
    }

    public static Object build(boolean success, String message, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        result.put("message", message);
        result.put("data", data);
        return result;
    }
}
