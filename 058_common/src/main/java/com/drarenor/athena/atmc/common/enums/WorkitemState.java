/*
 * Workitem states with a Lombok-generated getValue; COMPLETED's value is what closing special
 * workitems writes.
 */
package com.drarenor.athena.atmc.common.enums;

import lombok.Getter;

/**
 * WorkitemState
 */
@Getter
public enum WorkitemState {
    EXECUTING(1),
    COMPLETED(3);

    private final Integer value;

    WorkitemState(Integer value) {
        this.value = value;
    }
}
