/*
 * Blank check that delegates to commons-lang: it is true for null, empty or whitespace-only text.
 */
package com.drarenor.athena.sccommon.util;

import org.apache.commons.lang3.StringUtils;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isBlank(String value) {
        return StringUtils.isBlank(value);
    }
}
