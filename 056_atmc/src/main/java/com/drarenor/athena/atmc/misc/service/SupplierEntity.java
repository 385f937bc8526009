/*
 * Wraps a Supplier so that the auth context and locale read on the calling thread are installed on
 * whichever thread later runs it, and cleared once it finishes.
 */
package com.drarenor.athena.atmc.misc.service;

import com.drarenor.athena.appcore.auth.AppAuthContext;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import org.springframework.context.i18n.LocaleContextHolder;

import java.util.Locale;
import java.util.function.Supplier;

/**
 * Hands the caller's auth context and locale to the thread that runs the supplier.
 */
public class SupplierEntity {

    private SupplierEntity() {
    }

    public static <T> Supplier<T> supply(Supplier<T> supplier) {
        // Both values are read here at wrap time on the calling thread; the returned lambda only
        // holds these references.
        AppAuthContext context = AppAuthContextHolder.getContext();
        Locale locale = LocaleContextHolder.getLocale();
        return () -> {
            AppAuthContextHolder.setContext(context);
            LocaleContextHolder.setLocale(locale);
            try {
                return supplier.get();
            } finally {
                // Cleared in finally so that a pooled thread keeps neither context nor locale
                // after the supplier returns or throws.
                AppAuthContextHolder.clearContext();
                LocaleContextHolder.resetLocaleContext();
            }
        };
    }
}
