// A stand-in for the platform's DAP framework: reads resource bundles in the locale of the current request.
package com.drarenor.app.resource;

import com.drarenor.app.service.DWServiceContext;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.StringUtils;

public class DWResourceBundleUtils {

    /** the "locale" header of the current request (zh_TW form), else Spring's current locale */
    public static Locale getCurrentLocale() {
        Object locale = DWServiceContext.getContext().getRequestHeader().get("locale");
        if (locale != null && StringUtils.hasText(locale.toString())) {
            return StringUtils.parseLocale(locale.toString());
        }
        return LocaleContextHolder.getLocale();
    }

    static String getString(String baseName, String key, Object... args) {
        String pattern = ResourceBundle.getBundle(baseName, getCurrentLocale()).getString(key);
        return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }
}
