/*
 * Comparison operators a condition can use, including null checks and set membership tests.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule.tenant;

public enum ConditionOperatorTypeEnum {
    EQUAL,
    NOT_EQUAL,
    GREATER_EQUAL,
    GREATER_THAN,
    LESS_EQUAL,
    LESS_THAN,
    LEFT_LIKE,
    IS_NULL,
    IS_NOT_NULL,
    IN,
    NOT_IN
}
