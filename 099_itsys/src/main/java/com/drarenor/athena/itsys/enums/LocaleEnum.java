/*
 * Language code strings such as "zh_TW", "zh_CN" and "en_US", plus "zh2Hant", "zh2En" and
 * "locale", returned by getType.
 */
package com.drarenor.athena.itsys.enums;

/**
 * 语言代码
 */
public enum LocaleEnum {
    ZH_TW ("zh_TW"),
    ZH_CN ("zh_CN"),
    EN_US ("en_US"),
    ZH2HANT ("zh2Hant"),
    ZH2EN ("zh2En"),
    LOCALE ("locale");

    private final String type;

    private LocaleEnum(String pType) {
        type = pType;
    }

    public String getType() {
        return type;
    }
}
