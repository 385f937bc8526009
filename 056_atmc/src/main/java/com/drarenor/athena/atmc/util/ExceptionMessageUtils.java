package com.drarenor.athena.atmc.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

import java.util.Locale;

/**
 * ExceptionMessageUtils
 */
@Component
public class ExceptionMessageUtils {

    @Autowired
    private MessageSource messageSource;

    /**
     * The message in the JVM's default locale; the key itself when there is none.
     */
    public String getMessageWithDefaultLocale(String key) {
        // No arguments are passed, so {0}-style placeholders in the message stay unfilled.
        return messageSource.getMessage(key, null, key, Locale.getDefault());
    }
}
