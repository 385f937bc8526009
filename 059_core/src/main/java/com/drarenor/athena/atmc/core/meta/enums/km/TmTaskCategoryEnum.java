/*
 * Task categories whose string value equals the constant name, exposed through both getValue and
 * getCategory.
 */
package com.drarenor.athena.atmc.core.meta.enums.km;

/**
 * TmTaskCategoryEnum
 */
public enum TmTaskCategoryEnum {
    SOLVE("SOLVE"),
    APPROVAL("APPROVAL"),
    REPLY("REPLY"),
    START_PROJECT("START_PROJECT");

    private final String value;

    TmTaskCategoryEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getCategory() {
        return value;
    }
}
