/*
 * Process sub-state codes; BpmUtils reads ABORTED only together with a complete state.
 */
package com.drarenor.athena.atmc.bpm;

import lombok.Getter;

/**
 * ProcessSubState
 */
@Getter
public enum ProcessSubState {
    NORMAL(0),
    CLOSED(10),
    ABORTED(20);

    private final Integer value;

    ProcessSubState(Integer value) {
        this.value = value;
    }
}
