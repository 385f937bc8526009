/*
 * Nine plain constants naming value kinds such as COLUMN, PARAM, DATE_TIME and DECIMAL, with no
 * fields or methods.
 */
package com.drarenor.athena.domain.monitorRule.tenant;

public enum ConditionValueTypeEnum {
    COLUMN,
    STRING,
    BOOLEAN,
    DATE,
    TIME,
    DATE_TIME,
    INT,
    DECIMAL,
    PARAM
}
