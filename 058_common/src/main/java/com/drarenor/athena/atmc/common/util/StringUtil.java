/*
 * Static pass-throughs to commons-lang3 StringUtils. Blank means null, empty or whitespace only,
 * and empty means null or zero length, so "  " is blank but not empty.
 */
package com.drarenor.athena.atmc.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * StringUtil
 */
public class StringUtil {

    private StringUtil() {
    }

    public static boolean isNotBlank(String value) {
        return StringUtils.isNotBlank(value);
    }

    public static boolean isBlank(String value) {
        return StringUtils.isBlank(value);
    }

    public static boolean isNotEmpty(String value) {
        return StringUtils.isNotEmpty(value);
    }
}
