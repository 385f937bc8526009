/*
 * Nine value kinds that a metadata field may declare, from plain strings to nested objects.
 */
package com.drarenor.athena.atdm.importstatistics.entity.valueobject;

/**
 * 元数据字段类型
 */
public enum MetaDataType {
    STRING, NUMBER, NUMERIC, BOOLEAN, DATE, DATETIME, TIME, ENUM, OBJECT
}
