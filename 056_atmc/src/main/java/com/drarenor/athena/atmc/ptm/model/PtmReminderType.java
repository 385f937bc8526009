/*
 * Reminder channels, each carrying the string value that getValue returns: IM and EMAIL.
 */
package com.drarenor.athena.atmc.ptm.model;

/**
 * PtmReminderType
 */
public enum PtmReminderType {
    IM("IM"),
    EMAIN("EMAIL");

    private final String value;

    PtmReminderType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
