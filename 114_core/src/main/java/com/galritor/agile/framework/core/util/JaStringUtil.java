package com.galritor.agile.framework.core.util;

public class JaStringUtil {

    private JaStringUtil() {
    }

    public static boolean isEmpty(String str) {
        // Whitespace-only text is not empty here. Use isSafeEmpty for that.
        return null == str || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Blank text and the literal "null" count as empty too, e.g. from a header or an env value.
     */
    public static boolean isSafeEmpty(String str) {
        // Example: "  " and " NULL " are empty here, while isEmpty says they are not.
        return null == str || str.trim().isEmpty() || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean isSafeNotEmpty(String str) {
        return !isSafeEmpty(str);
    }
}
