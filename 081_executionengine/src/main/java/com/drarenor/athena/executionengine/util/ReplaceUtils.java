package com.drarenor.athena.executionengine.util;

import java.util.Map;

public class ReplaceUtils {

    /**
     * Replaces every $(key) and ${key} of the template with the value of key.
     */
    public static String replace(Map<String, ?> params, String template) {
        if (template == null || params == null) {
            return template;
        }
        String result = template;
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            String value = String.valueOf(entry.getValue());
            result = result.replace("$(" + entry.getKey() + ")", value).replace("${" + entry.getKey() + "}", value);
        }
        return result;
    }
}
