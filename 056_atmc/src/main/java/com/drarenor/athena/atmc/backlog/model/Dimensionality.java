/*
 * Chooses between month and year as the unit of a period.
 */
package com.drarenor.athena.atmc.backlog.model;

/**
 * Dimensionality
 */
public enum Dimensionality {
    month, year
}
