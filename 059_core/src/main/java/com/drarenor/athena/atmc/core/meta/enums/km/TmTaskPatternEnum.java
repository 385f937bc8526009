/*
 * Task patterns whose string value equals the constant name, exposed through both getValue and
 * getPattern.
 */
package com.drarenor.athena.atmc.core.meta.enums.km;

/**
 * TmTaskPatternEnum
 */
public enum TmTaskPatternEnum {
    BUSINESS("BUSINESS"),
    STATEMENT("STATEMENT"),
    BASE_DATA("BASE_DATA");

    private final String value;

    TmTaskPatternEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getPattern() {
        return value;
    }
}
