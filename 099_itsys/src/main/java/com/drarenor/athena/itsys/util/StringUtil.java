/*
 * Returns true for null, empty, or whitespace-only strings, checked through trim().
 */
package com.drarenor.athena.itsys.util;

public class StringUtil {

    public static boolean isEmptyOrSpace(String pValue) {
        return pValue == null || pValue.trim().isEmpty();
    }
}
