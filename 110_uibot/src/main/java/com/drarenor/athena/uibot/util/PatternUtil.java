/*
 * Compares a page pattern string against fixed pattern names. Each check is exact and
 * case-sensitive, and a null pattern matches none of them.
 */
package com.drarenor.athena.uibot.util;

import org.apache.commons.lang3.StringUtils;

public final class  PatternUtil {

    private PatternUtil() {

    }

    /**
     * 判断是否是基底
     *
     * @param pattern
     * @return
     */
    public static boolean isBaseData(String pattern) {
        return StringUtils.equals("DATA_ENTRY", pattern);

    }

    /**
     * 判断是否是报表
     *
     * @param pattern
     * @return
     */
    public static boolean isStatement(String pattern) {
        return StringUtils.equals("STATEMENT", pattern);
    }

    /**
     * 判断是否是业务
     *
     * @param pattern
     * @return
     */
    public static boolean isBusiness(String pattern) {
        return StringUtils.equals("BUSINESS", pattern);
    }

    /**
     * 判断是否为弹窗模式
     *
     * @param pattern
     * @return
     */
    public static boolean isDialog(String pattern) {
        // Calling equals on the constant keeps this null-safe, like the StringUtils checks.
        return "DIALOG".equals(pattern);
    }

}
