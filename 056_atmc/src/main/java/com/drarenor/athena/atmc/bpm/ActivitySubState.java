package com.drarenor.athena.atmc.bpm;

/**
 * ActivitySubState
 */
public enum ActivitySubState {
    NORMAL;
}
