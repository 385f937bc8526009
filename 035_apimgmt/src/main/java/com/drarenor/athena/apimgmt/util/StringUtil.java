package com.drarenor.athena.apimgmt.util;

public class StringUtil {

    /**
     * Whitespace-only text counts as not empty here; isEmptyOrSpace treats it as empty.
     */
    public static boolean isEmpty(String pValue) {
        return pValue == null || pValue.isEmpty();
    }

    /**
     * True for null, or a value whose text is empty or only whitespace.
     */
    public static boolean isEmptyOrSpace(Object pValue) {
        // Any object is judged by its toString, e.g. an empty StringBuilder counts as empty.
        return pValue == null || String.valueOf(pValue).trim().isEmpty();
    }
}
