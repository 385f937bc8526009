/*
 * Checks whether a value's trimmed string form is a signed decimal number.
 */
package com.drarenor.athena.executionengine.trans.util;

import java.util.regex.Pattern;

public class RegexUtil {

    /**
     * Matches 12, -3.5, 5., .5 and 1e-3; rejects "." and "e5".
     */
    private static final Pattern NUMBER = Pattern.compile("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?$");

    public static boolean isNumber(Object value) {
        return value != null && NUMBER.matcher(String.valueOf(value).trim()).matches();
    }
}
