/*
 * Enumerates four activity patterns, NONE, BUSINESS, ADJUSTMENT and MECHANISM.
 */
package com.drarenor.athena.knowledgegraph.task.model;

public enum ActivityPatternEnum {
    NONE,BUSINESS,ADJUSTMENT,MECHANISM
}
