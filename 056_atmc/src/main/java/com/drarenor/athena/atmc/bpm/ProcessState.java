package com.drarenor.athena.atmc.bpm;

/**
 * ProcessState
 */
public enum ProcessState {
    COMPLETED;
}
