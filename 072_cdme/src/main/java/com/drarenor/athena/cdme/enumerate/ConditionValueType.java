package com.drarenor.athena.cdme.enumerate;

/**
 * Value kinds a condition operand can take; COLUMN marks an operand that names a field.
 */
public enum ConditionValueType {
    STRING,
    BOOLEAN,
    DATE, //Date
    TIME,
    DATE_TIME,//DateTime
    INT,//int long short
    DECIMAL,//double float
    COLUMN; //字段类型
}
