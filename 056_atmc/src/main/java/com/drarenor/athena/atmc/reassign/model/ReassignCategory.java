package com.drarenor.athena.atmc.reassign.model;

/**
 * ReassignCategory
 */
public enum ReassignCategory {
    TASK,
    PROJECT;
}
