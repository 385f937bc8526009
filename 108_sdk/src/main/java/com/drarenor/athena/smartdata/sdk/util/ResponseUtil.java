/*
 * Parses the body and walks std_data, then execution, down to code, answering the code as a
 * string.
 */
package com.drarenor.athena.smartdata.sdk.util;

import java.util.Map;

/**
 * Reads the ESP execution code (std_data.execution.code) from a response body.
 */
public class ResponseUtil {

    public static String getRespCode(String response) {
        try {
            Map<String, Object> body = JsonUtil.fromJsonMap(response);
            Map<?, ?> stdData = (Map<?, ?>) body.get("std_data");
            Map<?, ?> execution = (Map<?, ?>) stdData.get("execution");
            Object code = execution.get("code");
            return code == null ? null : String.valueOf(code);
        } catch (Exception e) {
            return null;
        }
    }
}
