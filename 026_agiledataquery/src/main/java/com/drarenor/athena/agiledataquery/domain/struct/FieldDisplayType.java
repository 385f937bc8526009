/*
 * Enumerates how a query field is displayed: plain, text, numeric, date/time values and ranges, or
 * choice inputs.
 */
package com.drarenor.athena.agiledataquery.domain.struct;

public enum FieldDisplayType {
    PLAIN,

    STRING,
    TEXT,
    NUMBER,
    NUMBER_RANGE,
    DATE,
    TIME,
    DATETIME,
    DATE_RANGE,
    TIME_RANGE,
    DATETIME_RANGE,

    RADIO,
    CHECKBOX,
    SELECT,
    MULTISELECT
}
