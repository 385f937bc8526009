/*
 * Resolves message codes through a Spring MessageSource and picks one language's text out of
 * multi-language values. Each of the four instance methods passes the code itself as the default
 * message, so an unknown code comes back unchanged instead of throwing. They differ only in
 * whether format arguments are passed, and in whether the locale comes from the current
 * LocaleContextHolder or from a language name. The static methods need no MessageSource and read
 * either a map or JSON object text.
 */
package com.drarenor.athena.appcore.util;

import java.util.Locale;
import java.util.Map;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.StringUtils;

/**
 * Messages from the program's bundles, and the value for a language out of a multi-language value
 * such as {"zh_CN":"..","zh_TW":"..","en_US":".."}.
 */
public class MessageUtils {

    private final MessageSource messageSource;

    public MessageUtils(MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    public String getMessage(String code) {
        return messageSource.getMessage(code, null, code, LocaleContextHolder.getLocale());
    }

    public String getMessageWithFormat(String code, Object... args) {
        return messageSource.getMessage(code, args, code, LocaleContextHolder.getLocale());
    }

    public String getMessageByLangName(String code, String langName) {
        return messageSource.getMessage(code, null, code, toLocale(langName));
    }

    public String getMessageByLangNameWithFormat(String code, String langName, Object[] args) {
        return messageSource.getMessage(code, args, code, toLocale(langName));
    }

    public static String getMessageByCurrentLanguage(Object value) {
        // The locale's toString form, such as "zh_CN" for Locale.SIMPLIFIED_CHINESE, is the key
        // that gets looked up.
        return getMessageByLanguage(value, LocaleContextHolder.getLocale().toString());
    }

    /**
     * The entry of the language in a map or a JSON object text; other text is returned as it is.
     */
    public static String getMessageByLanguage(Object value, String langName) {
        if (value == null) {
            return null;
        }
        Map<?, ?> languages = null;
        if (value instanceof Map) {
            languages = (Map<?, ?>) value;
        } else {
            String text = value.toString().trim();
            // Only text that starts with "{" after trimming is parsed as JSON; plain text such as
            // "Hello" is returned untrimmed for any language.
            if (!text.startsWith("{")) {
                return value.toString();
            }
            languages = JsonUtils.jsonToObject(text, Map.class);
        }
        // A language missing from the map gives null, with no fallback to another language.
        Object message = languages.get(langName);
        return message == null ? null : message.toString();
    }

    private static Locale toLocale(String langName) {
        // A null or blank name falls back to the context locale; "en_US" parses to the en_US
        // locale.
        return StringUtils.hasText(langName) ? StringUtils.parseLocale(langName) : LocaleContextHolder.getLocale();
    }
}
