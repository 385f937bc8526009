package com.drarenor.athena.semc.util;

import org.slf4j.helpers.MessageFormatter;

/**
 * Fills {} placeholders in order, as the log messages do.
 */
public class FormatUtil {

    private FormatUtil() {
    }

    /**
     * Placeholders without a matching argument stay as {}, and arguments beyond the placeholders
     * are dropped.
     */
    public static String format(String pattern, Object... args) {
        return MessageFormatter.arrayFormat(pattern, args).getMessage();
    }
}
