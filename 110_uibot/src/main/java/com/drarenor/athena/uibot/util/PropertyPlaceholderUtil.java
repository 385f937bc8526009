/*
 * Replaces ${name} placeholders in text with values from a map. For example, "Hi ${user}" with
 * user=Ann gives "Hi Ann".
 */
package com.drarenor.athena.uibot.util;

import java.util.Map;

import org.springframework.util.PropertyPlaceholderHelper;

public class PropertyPlaceholderUtil {

    public static final PropertyPlaceholderHelper HELPER = new PropertyPlaceholderHelper("${", "}");

    public static String resolve(String text, Map<String, Object> values) {
        // Null or missing values resolve to null, and this two-argument helper then leaves the raw
        // placeholder in the text.
        return HELPER.replacePlaceholders(text, name -> values.get(name) == null ? null : String.valueOf(values.get(name)));
    }
}
