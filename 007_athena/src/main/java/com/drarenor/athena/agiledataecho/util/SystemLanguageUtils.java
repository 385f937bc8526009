package com.drarenor.athena.agiledataecho.util;

import com.github.houbb.opencc4j.util.ZhTwConverterUtil;

/**
 * Traditional and simplified Chinese conversion through opencc4j's Taiwan converter.
 */
public class SystemLanguageUtils {
    /**
     * Output follows Taiwan usage, so wording can change as well as character forms. Results are
     * not guaranteed to round-trip.
     */
    private SystemLanguageUtils() { }

    /**
     * 繁体转简体
     *
     * @param original 原始值
     * @return 结果
     */
    public static String toSimple(final String original) {
        return ZhTwConverterUtil.toSimple(original);
    }

    /**
     * 简体转繁体
     *
     * @param original 原始值
     * @return 结果
     */
    public static String toTraditional(final String original) {
        return ZhTwConverterUtil.toTraditional(original);
    }
}
