/*
 * Eight value kinds: five scalars, a date, and array and object containers.
 */
package com.drarenor.athena.agiledataquery.domain.struct;

/**
 * query 字段的类型
 */
public enum FieldType {
    BOOLEAN,
    INTEGER,
    LONG,
    DOUBLE,
    STRING,
    DATE,
    ARRAY,
    OBJECT
}
