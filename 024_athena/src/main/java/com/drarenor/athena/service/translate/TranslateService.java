/*
 * Declares one conversion of simplified Chinese text into another locale.
 */
package com.drarenor.athena.service.translate;

public interface TranslateService {

    /**
     * 把简体中文转成 locale（zh_TW、en_US）的文字；无法转换时返回原文
     */
    String getTranslateLocale(String text, String locale);
}
