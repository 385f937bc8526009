/*
 * Lists four task categories; each constant's value equals its own name, so getValue returns the
 * same text as name().
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

/**
 * TmTaskCategory
 */
public enum TmTaskCategory {
    SOLVE("SOLVE"),
    APPROVAL("APPROVAL"),
    REPLY("REPLY"),
    MESSAGE("MESSAGE");

    private final String value;

    TmTaskCategory(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
