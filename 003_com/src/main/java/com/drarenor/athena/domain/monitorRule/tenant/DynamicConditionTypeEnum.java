/*
 * Three constants separating a SINGLE condition from AND and OR groups; ordinal() follows this
 * declaration order.
 */
package com.drarenor.athena.domain.monitorRule.tenant;

public enum DynamicConditionTypeEnum {
    SINGLE,
    AND_GROUP,
    OR_GROUP;
}
