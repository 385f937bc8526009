/*
 * Lets a dictionary entry expose its code and its per-language names, so callers can pick a text
 * by locale.
 */
package com.drarenor.athena.apimgmt.dto;

import com.drarenor.athena.apimgmt.enums.LocaleEnum;

/**
 * A dictionary entry with a code and a text per language.
 */
public interface MultiLang {

    Object getLangCode();

    String getZh_CN();

    String getZh_TW();

    String getEn_US();

    /**
     * A null locale, and any locale other than ZH_TW or EN_US, gives the zh_CN text.
     */
    default String getByLocale(LocaleEnum locale) {
        if (locale == null) {
            return getZh_CN();
        }
        switch (locale) {
            case ZH_TW:
                return getZh_TW();
            case EN_US:
                return getEn_US();
            default:
                return getZh_CN();
        }
    }
}
