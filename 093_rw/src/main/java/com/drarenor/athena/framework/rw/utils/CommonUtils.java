/*
 * Flattens SQL onto one line: each run of whitespace becomes one space and the ends are trimmed.
 */
package com.drarenor.athena.framework.rw.utils;

public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * 将换行、制表等空白压缩为单个空格
     */
    public static String removeBreakingWhitespace(String sql) {
        return sql == null ? null : sql.replaceAll("\\s+", " ").trim();
    }
}
