package com.drarenor.athena.atmc.bpm;

/**
 * ManualTaskState
 */
public enum ManualTaskState {
    DELETED,
    NOTRESOLVE,
    RESOLVED;
}
