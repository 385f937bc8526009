/*
 * Fills brace placeholders in order of position: format("a{x}b{}c", "1", "2") yields "a1b2c",
 * because the text inside the braces is ignored.
 */
package com.drarenor.athena.atmc.http.util;

/**
 * AtmcStrUtil
 */
public class AtmcStrUtil {

    private AtmcStrUtil() {
    }

    /**
     * Fills the {name} placeholders of the template, in order, with the values.
     */
    public static String format(String template, String... values) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (String value : values) {
            int start = template.indexOf('{', from);
            int end = start < 0 ? -1 : template.indexOf('}', start);
            // A missing or unclosed placeholder ends the loop, so extra values are dropped and the
            // rest of the template is copied as it is.
            if (end < 0) {
                break;
            }
            sb.append(template, from, start).append(value);
            from = end + 1;
        }
        return sb.append(template.substring(from)).toString();
    }
}
