package com.drarenor.athena.agiledataquery.domain.monitorRule;

/**
 * Enum constants are matched by name; order is not significant unless ordinal is used.
 */
public enum DynamicConditionTypeEnum {
    //单条件 直接走该条件即可
    SINGLE,
    //各条件全为and关系
    AND_GROUP,
    //各条件全为or关系
    OR_GROUP
}
