package com.drarenor.athena.ania.common.enums;

import org.apache.commons.lang3.StringUtils;

/**
 * Languages of the answers: simplified (zh_CN) and traditional (zh_TW) Chinese.
 */
public enum LocalsEnum {

    CN("zh_CN"),

    TW("zh_TW");

    private final String code;

    LocalsEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * A blank language counts as simplified Chinese; "zh-CN" and "zh_CN" are the same.
     */
    public static boolean isCn(String language) {
        // e.g. "ZH-cn" counts as CN. Any other language, such as "en_US", is neither CN nor TW.
        return StringUtils.isBlank(language) || CN.code.equalsIgnoreCase(language.replace("-", "_"));
    }

    public static boolean isTw(String language) {
        // A blank language is never TW.
        return StringUtils.isNotBlank(language) && TW.code.equalsIgnoreCase(language.replace("-", "_"));
    }
}
