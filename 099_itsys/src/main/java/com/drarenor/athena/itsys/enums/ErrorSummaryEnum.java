/*
 * Maps each constant to a camelCase key string returned by getCode, for example ERROR_CAUSE to
 * "errorCause" and APP_CODE to "appCode".
 */
package com.drarenor.athena.itsys.enums;

public enum ErrorSummaryEnum {
    CODE ("code"),
    ERROR_CAUSE ("errorCause"),
    LANGUAGE ("language"),
    DATA ("data"),
    CONVERT_TYPES ("convertTypes"),
    LANG ("lang"),
    APP_NAME ("appName"),
    APP_CODE ("appCode");

    private final String code;

    private ErrorSummaryEnum(String pCode) {
        code = pCode;
    }

    public String getCode() {
        return code;
    }
}
