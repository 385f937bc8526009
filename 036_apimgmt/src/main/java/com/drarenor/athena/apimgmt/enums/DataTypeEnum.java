package com.drarenor.athena.apimgmt.enums;

public enum DataTypeEnum {
    STRING, NUMERIC, DATE, DATETIME, BOOLEAN, OBJECT
}
