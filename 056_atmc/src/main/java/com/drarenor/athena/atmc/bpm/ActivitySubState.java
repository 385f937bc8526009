/*
 * A single sub-state, NORMAL with value 0. getCode returns the same value as the Lombok getter.
 */
package com.drarenor.athena.atmc.bpm;

import lombok.Getter;

/**
 * ActivitySubState
 */
@Getter
public enum ActivitySubState {
    NORMAL(0);

    private final Integer value;

    ActivitySubState(Integer value) {
        this.value = value;
    }

    public Integer getCode() {
        return value;
    }
}
