package com.drarenor.athena.atmc.common.enums;

/**
 * WorkitemState
 */
public enum WorkitemState {
    COMPLETED;
}
