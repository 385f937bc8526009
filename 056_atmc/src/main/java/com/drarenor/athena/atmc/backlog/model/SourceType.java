/*
 * Tells whether a condition is customer-defined or system-defined.
 */
package com.drarenor.athena.atmc.backlog.model;

/**
 * SourceType
 */
public enum SourceType {
    customer, system
}
