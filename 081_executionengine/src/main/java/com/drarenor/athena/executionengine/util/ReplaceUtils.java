package com.drarenor.athena.executionengine.util;

import java.util.Map;

public class ReplaceUtils {

    /**
     * Replaces every ${key} of the template with the value of key.
     */
    public static String replace(Map<String, ?> params, String template) {
        if (template == null || params == null) {
            return template;
        }
        String result = template;
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // A null value becomes the text "null"; placeholders without a matching key stay as
            // they are.
            result = result.replace("${" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        return result;
    }
}
