/*
 * Single exception type whose string value equals its constant name, SolveActivityException.
 */
package com.drarenor.athena.atmc.devops.model;

/**
 * DevopsExceptionType
 */
public enum DevopsExceptionType {
    SolveActivityException("SolveActivityException");

    private final String value;

    DevopsExceptionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
