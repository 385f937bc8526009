/*
 * Null-safe emptiness checks for strings; the blank check also treats whitespace-only text as
 * empty.
 */
package com.drarenor.athena.esp.sdk.util;

public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isEmptyOrSpace(String value) {
        // trim strips every character up to U+0020, so a tab followed by a space counts as blank.
        return value == null || value.trim().isEmpty();
    }
}
