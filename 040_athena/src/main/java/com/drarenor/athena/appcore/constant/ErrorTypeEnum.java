/*
 * Error categories for BusinessException.errorType; getValue gives the lower-case text, for
 * example business.
 */
package com.drarenor.athena.appcore.constant;

public enum ErrorTypeEnum {

    BUSINESS("business");

    private final String value;

    ErrorTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
