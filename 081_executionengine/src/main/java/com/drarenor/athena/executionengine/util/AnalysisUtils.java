package com.drarenor.athena.executionengine.util;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class AnalysisUtils {

    /**
     * Joins the non-blank parts with dots, e.g. ("act", "$", "name") gives "act.$.name".
     */
    public static String concatByDot(String... parts) {
        // Blank parts are dropped, so ("act", "", "name") gives "act.name", not "act..name".
        return Arrays.stream(parts).filter(StringUtils::isNotBlank).collect(Collectors.joining("."));
    }
}
