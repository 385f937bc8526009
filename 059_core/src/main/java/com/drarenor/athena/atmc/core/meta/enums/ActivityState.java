package com.drarenor.athena.atmc.core.meta.enums;

/**
 * ActivityState
 */
public enum ActivityState {
    COMPLETED,
    CLOSED,
    EXECUTEING,
    FORECAST,
    PARTCOMPLETED,
    UNKNOWN,
    MIXED,
    SKIPFORFINISHED;
}
