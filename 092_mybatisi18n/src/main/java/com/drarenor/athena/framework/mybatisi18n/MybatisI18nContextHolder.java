/*
 * Holds a locale language string in one static JaThreadLocal shared by all callers;
 * setLocaleLanguage stores the value and getLocaleLanguage returns it.
 */
package com.drarenor.athena.framework.mybatisi18n;

import com.galritor.agile.framework.core.util.concurrent.JaThreadLocal;

public class MybatisI18nContextHolder {
    private static final JaThreadLocal<String> contextHolder = new JaThreadLocal<String>();

    public MybatisI18nContextHolder() {
    }

    public static String getLocaleLanguage() {
        return contextHolder.get();
    }

    public static void setLocaleLanguage(String localeLanguage) {
        contextHolder.set(localeLanguage);
    }
}
