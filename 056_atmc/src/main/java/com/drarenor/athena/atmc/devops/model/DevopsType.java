package com.drarenor.athena.atmc.devops.model;

/**
 * DevopsType
 */
public enum DevopsType {
    NORMAL,
    BLOCKED;
}
