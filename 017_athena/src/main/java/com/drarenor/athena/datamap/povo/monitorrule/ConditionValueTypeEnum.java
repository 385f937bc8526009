/*
 * Value kinds for either side of a single condition.
 */
package com.drarenor.athena.datamap.povo.monitorrule;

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
