/*
 * Null-safe string helpers over Commons Lang. Empty means null or zero length, blank also covers
 * whitespace-only text, and two converters map between null and "".
 */
package com.drarenor.athena.cdme.core.util;

import org.apache.commons.lang3.StringUtils;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String value) {
        return StringUtils.isEmpty(value);
    }

    public static boolean isBlank(String value) {
        return StringUtils.isBlank(value);
    }

    public static boolean isNotBlank(String value) {
        return StringUtils.isNotBlank(value);
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String emptyToNull(String value) {
        // Only null and "" become null; "  " is returned as is because the check is isEmpty, not
        // isBlank.
        return isEmpty(value) ? null : value;
    }
}
