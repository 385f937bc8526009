/*
 * Activity states keyed by integer code; getValue and getCode return the same number, and fromInt
 * maps a code back to its constant.
 */
package com.drarenor.athena.atmc.core.meta.enums;

/**
 * ActivityState
 */
public enum ActivityState {
    FORECAST(-2),
    UNKNOWN(0),
    EXECUTEING(1),
    PARTCOMPLETED(2),
    COMPLETED(3),
    SKIPFORFINISHED(4),
    CLOSED(5),
    MIXED(6);

    private final Integer value;

    ActivityState(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public Integer getCode() {
        return value;
    }

    /**
     * Searches all constants in order; an unknown or null code returns null. For example,
     * fromInt(3) gives COMPLETED and fromInt(7) gives null.
     */
    public static ActivityState fromInt(Integer value) {
        for (ActivityState state : values()) {
            if (state.value.equals(value)) {
                return state;
            }
        }
        return null;
    }
}
