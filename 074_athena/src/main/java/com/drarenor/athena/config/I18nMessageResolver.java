/*
 * Looks up a localized message by turning the numeric code into a string key and asking the
 * MessageSource for the current thread's locale.
 */
package com.drarenor.athena.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * 按错误码从 i18n/messages 取当前语言的提示，找不到时返回错误码本身
 */
@Component
public class I18nMessageResolver {

    @Autowired
    private MessageSource messageSource;

    public String getMessage(Integer code, Object[] args) {
        String key = String.valueOf(code);
        // The key is also the default, so code 1001 with no entry returns "1001" instead of
        // throwing.
        return messageSource.getMessage(key, args, key, LocaleContextHolder.getLocale());
    }
}
