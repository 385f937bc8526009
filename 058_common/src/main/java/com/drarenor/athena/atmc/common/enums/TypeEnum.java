/*
 * Fixed set of four record kinds, each holding the lowercase string code that getValue returns.
 */
package com.drarenor.athena.atmc.common.enums;

/**
 * TypeEnum
 */
public enum TypeEnum {
    ACTIVITY("activity"),
    TASK("task"),
    SETTING("setting"),
    EMAIL("email");

    private final String value;

    TypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
