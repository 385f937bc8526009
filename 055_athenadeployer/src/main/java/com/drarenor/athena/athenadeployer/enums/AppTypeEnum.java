/*
 * Maps each constant to a fixed Integer code: AGILE_DATA to 6 and AGILE_INQUIRY to 12, both read
 * through getAppType.
 */
package com.drarenor.athena.athenadeployer.enums;

/**
 * 应用类型
 */
public enum AppTypeEnum {
    AGILE_DATA(6),
    AGILE_INQUIRY(12);

    private final Integer appType;

    AppTypeEnum(Integer appType) {
        this.appType = appType;
    }

    public Integer getAppType() {
        return appType;
    }
}
