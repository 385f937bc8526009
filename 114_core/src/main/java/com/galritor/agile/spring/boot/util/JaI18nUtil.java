/*
 * Looks up localized messages from the Spring MessageSource bean. Failures are turned into marker
 * strings instead of exceptions.
 */
package com.galritor.agile.spring.boot.util;

import com.galritor.agile.spring.util.JaSpringBeanUtil;

import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.i18n.LocaleContextHolder;

public class JaI18nUtil {

    private JaI18nUtil() {
    }

    /**
     * Message of code in the current locale; "NoSuchMessage:code" when there is none,
     * "ParseError:code" when it cannot be read.
     */
    public static String getMessage(String code, Object... args) {
        MessageSource messageSource = JaSpringBeanUtil.getBean(MessageSource.class);
        // The missing-message marker is also returned when there is no MessageSource bean or no
        // context yet.
        if (null == messageSource) {
            return "NoSuchMessage:" + code;
        }
        try {
            // The locale is the one LocaleContextHolder holds for the current thread.
            return messageSource.getMessage(code, args, LocaleContextHolder.getLocale());
        } catch (NoSuchMessageException e) {
            return "NoSuchMessage:" + code;
        } catch (RuntimeException e) {
            return "ParseError:" + code;
        }
    }
}
