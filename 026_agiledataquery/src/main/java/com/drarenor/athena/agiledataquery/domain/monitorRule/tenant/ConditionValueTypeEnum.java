package com.drarenor.athena.agiledataquery.domain.monitorRule.tenant;

/**
 * Type of a condition operand; COLUMN means the value names a field rather than holding a literal.
 */
public enum ConditionValueTypeEnum {
    COLUMN,
    STRING,
    BOOLEAN,
    DATE,
    TIME,
    DATE_TIME,
    INT,
    DECIMAL,

    //value is param name,need to check replace param value then
    PARAM
}
