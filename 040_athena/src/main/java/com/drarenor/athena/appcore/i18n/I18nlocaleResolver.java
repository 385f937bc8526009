/*
 * Spring MVC finds this resolver by the bean name localeResolver. Resolution is read-only:
 * setLocale always throws.
 */
package com.drarenor.athena.appcore.i18n;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.LocaleResolver;

/**
 * Takes the request locale from the {@code locale} header (zh_CN, zh-TW, en_US ...), then from
 * Accept-Language, else simplified Chinese.
 */
@Component("localeResolver")
public class I18nlocaleResolver implements LocaleResolver {

    @Override
    public Locale resolveLocale(HttpServletRequest request) {
        String locale = request.getHeader("locale");
        if (StringUtils.hasText(locale)) {
            // parseLocale accepts both underscore and hyphen forms, so zh-TW and zh_TW give the
            // same Locale.
            return StringUtils.parseLocale(locale.trim());
        }
        if (StringUtils.hasText(request.getHeader("Accept-Language"))) {
            // Reached only when the header is present, because ServletRequest.getLocale returns
            // the server default rather than null when the header is missing.
            return request.getLocale();
        }
        return Locale.SIMPLIFIED_CHINESE;
    }

    @Override
    public void setLocale(HttpServletRequest request, HttpServletResponse response, Locale locale) {
        // Any attempt to change the locale, for example by a LocaleChangeInterceptor, fails here.
        throw new UnsupportedOperationException("The locale comes from the request header");
    }
}
