/*
 * Three condition kinds: a single condition, an AND group or an OR group.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule.tenant;

public enum DynamicConditionTypeEnum {
    SINGLE,
    AND_GROUP,
    OR_GROUP,
}
