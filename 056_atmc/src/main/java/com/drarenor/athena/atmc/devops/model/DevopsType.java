/*
 * Two lowercase state strings, "normal" and "blocked", each returned by getValue.
 */
package com.drarenor.athena.atmc.devops.model;

/**
 * DevopsType
 */
public enum DevopsType {
    NORMAL("normal"),
    BLOCKED("blocked");

    private final String value;

    DevopsType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
