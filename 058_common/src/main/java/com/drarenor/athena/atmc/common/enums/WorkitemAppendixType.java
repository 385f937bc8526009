/*
 * Appendix kinds whose string value matches the constant name; the appendix save stores that value
 * as the row's error code.
 */
package com.drarenor.athena.atmc.common.enums;

/**
 * WorkitemAppendixType
 */
public enum WorkitemAppendixType {
    Normal("Normal"),
    ReSend("ReSend");

    private final String value;

    WorkitemAppendixType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
