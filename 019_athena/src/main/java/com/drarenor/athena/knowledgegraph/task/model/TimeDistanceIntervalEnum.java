/*
 * Interval units for a time distance; values() returns WEEK, MONTH, DAY in that order.
 */
package com.drarenor.athena.knowledgegraph.task.model;

public enum  TimeDistanceIntervalEnum {
    WEEK,
    MONTH,
    DAY;
}
