/*
 * Contract for enums that carry a code plus descriptions in three locales, with a default picker.
 */
package com.drarenor.athena.constants.enums;

/**
 * 带多语言描述的枚举
 */
public interface BaseLangEnum<T> {

    T getCode();

    String getDescZhCn();

    String getDescZhTw();

    String getDescEnUs();

    /**
     * 按语系取描述，未知语系取简体
     */
    default String getDesc(String locale) {
        // The locale must match exactly; for example, "zh_TW" gives the traditional text, while
        // "zh-TW", "en" or null all fall through to simplified.
        if ("zh_TW".equals(locale)) {
            return getDescZhTw();
        }
        if ("en_US".equals(locale)) {
            return getDescEnUs();
        }
        return getDescZhCn();
    }
}
