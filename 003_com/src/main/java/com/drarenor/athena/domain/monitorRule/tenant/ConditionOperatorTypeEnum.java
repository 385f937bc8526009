/*
 * Eleven plain operator constants, from equality and ordering checks to null tests and IN/NOT_IN,
 * with no fields or methods.
 */
package com.drarenor.athena.domain.monitorRule.tenant;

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
