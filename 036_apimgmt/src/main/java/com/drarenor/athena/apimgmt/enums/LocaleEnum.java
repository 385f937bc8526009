package com.drarenor.athena.apimgmt.enums;

/**
 * 语言代码
 */
public enum LocaleEnum {
    ZH_TW("zh_TW"),
    ZH_CN("zh_CN"),
    EN_US("en_US"),
    ZH2HANT("zh2Hant"),
    ZH2HANS("zh2Hans"),
    ZH2EN("zh2En"),
    LOCALE("locale");

    /**
     * The locale text differs from name(), e.g. ZH_TW gives "zh_TW".
     */
    private final String type;

    LocaleEnum(String pType) {
        type = pType;
    }

    public String getType() {
        return type;
    }
}
