package com.drarenor.athena.atmc.util;

/**
 * PropertyPlaceholderUtil
 */
public class PropertyPlaceholderUtil {

    private PropertyPlaceholderUtil() {
    }

    /**
     * Replaces every ${name} in the text by the value.
     */
    public static String resolve(String text, String name, String value) {
        if (text == null) {
            return null;
        }
        // Replacement is literal, not a pattern, and a null value removes the placeholder.
        // Example: resolve("a ${x} b ${x}", "x", "1") gives "a 1 b 1".
        return text.replace("${" + name + "}", value == null ? "" : value);
    }
}
