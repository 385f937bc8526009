/*
 * Process state codes; BpmUtils treats any value from COMPLETED upward as complete.
 */
package com.drarenor.athena.atmc.bpm;

import lombok.Getter;

/**
 * ProcessState
 */
@Getter
public enum ProcessState {
    EXECUTING(1),
    COMPLETED(3);

    private final Integer value;

    ProcessState(Integer value) {
        this.value = value;
    }
}
