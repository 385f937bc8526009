/*
 * Kinds of time distance, held in TimeDistanceDTO's type field; values() keeps declaration order.
 */
package com.drarenor.athena.knowledgegraph.task.model;

public enum  TimeDistanceTypeEnum {
    WEEK_DAY,
    LAST_MONTH,
    DAY;
}
