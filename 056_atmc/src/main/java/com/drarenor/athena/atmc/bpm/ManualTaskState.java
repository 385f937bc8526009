/*
 * Manual task states, each paired with its camel-case string value.
 */
package com.drarenor.athena.atmc.bpm;

import lombok.Getter;

/**
 * ManualTaskState
 */
@Getter
public enum ManualTaskState {
    DELETED("deleted"),
    NOTRESOLVE("notResolve"),
    RESOLVED("resolved");

    private final String value;

    ManualTaskState(String value) {
        this.value = value;
    }
}
