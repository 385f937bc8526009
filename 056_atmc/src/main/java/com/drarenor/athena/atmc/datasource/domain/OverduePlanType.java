package com.drarenor.athena.atmc.datasource.domain;

/**
 * OverduePlanType
 */
public enum OverduePlanType {
    ASSISTANT;
}
