/*
 * Thirteen operator constants for conditions: equality, ordering, null checks, set membership and
 * three like variants.
 */
package com.drarenor.athena.cdme.enumerate;

public enum OpType {
    EQUAL,
    NOT_EQUAL,
    GREATER_EQUAL,
    GREATER_THAN,
    LESS_EQUAL,
    LESS_THAN,
    IS_NULL,
    IS_NOT_NULL,
    IN,
    NOT_IN,
    LEFT_LIKE,
    RIGHT_LIKE,
    LIKE;
}
