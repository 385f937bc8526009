/*
 * Looks up localized messages in Spring's MessageSource for a language name. When no name is
 * given, the current LocaleContextHolder locale is used. The static entry point reaches the
 * instance methods through the bean that SpringUtil returns.
 */
package com.drarenor.athena.adt.util;

import com.drarenor.athena.appcore.util.SpringUtil;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 多语言提示(i18n/messages), 找不到的编码原样返回
 */
@Component
public class MessageUtil {

    private final MessageSource messageSource;

    public MessageUtil(MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    public String getMessageByLangName(String code, String langName) {
        // The code itself is passed as the default message, so a key that is not found returns the
        // code instead of throwing.
        return messageSource.getMessage(code, null, code, toLocale(langName));
    }

    public String getMessageByLangNameWithFormat(String code, String langName, Object... args) {
        return messageSource.getMessage(code, args, code, toLocale(langName));
    }

    public static String getMessageByLanguage(String code, String langName) {
        return SpringUtil.getBean(MessageUtil.class).getMessageByLangName(code, langName);
    }

    private static Locale toLocale(String langName) {
        // A blank or null name falls back to LocaleContextHolder's locale; otherwise a name such
        // as "zh_CN" is parsed by StringUtils.parseLocale.
        return StringUtils.hasText(langName) ? StringUtils.parseLocale(langName) : LocaleContextHolder.getLocale();
    }
}
