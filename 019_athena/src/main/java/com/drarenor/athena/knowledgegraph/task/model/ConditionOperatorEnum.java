/*
 * Defines a single condition operator, EQUALS, as the only constant.
 */
package com.drarenor.athena.knowledgegraph.task.model;

public enum ConditionOperatorEnum {
    EQUALS
}
