/*
 * Two reassignment categories, each with a fixed integer code: TASK is 1 and PROJECT is 2.
 */
package com.drarenor.athena.atmc.reassign.model;

/**
 * ReassignCategory
 */
public enum ReassignCategory {
    TASK(1),
    PROJECT(2);

    private final Integer value;

    ReassignCategory(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
