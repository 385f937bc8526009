/*
 * Resolves message keys through the Spring MessageSource, using either the current context locale
 * or a locale string the caller passes.
 */
package com.drarenor.athena.atdm.importstatistics.util;

import com.drarenor.athena.appcore.util.SpringUtil;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.StringUtils;

import java.util.Locale;

/**
 * 导入导出的多语言文字
 */
public class MessageUtil {

    private MessageUtil() {
    }

    public static String getMessage(String key) {
        return getMessage(key, LocaleContextHolder.getLocale());
    }

    public static String getMessageByLocale(String key, String locale) {
        // A blank locale string falls back to the context locale; otherwise a value such as
        // "zh_CN" is parsed into a Locale.
        return getMessage(key, StringUtils.hasText(locale) ? StringUtils.parseLocale(locale) : LocaleContextHolder.getLocale());
    }

    private static String getMessage(String key, Locale locale) {
        // The key also serves as the default message, so an unknown key returns the key itself
        // instead of throwing.
        return SpringUtil.getBean(MessageSource.class).getMessage(key, null, key, locale);
    }
}
