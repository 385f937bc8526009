/*
 * Maps a form field type name to one of five type strings: numeric, date, datetime, boolean or
 * string.
 */
package com.drarenor.athena.athena_deployer_service.constant;

/**
 * 表单字段类型转为 TBB 数据类型
 */
public class TbbDataTypeConstant {

    public static String transDateType(String fieldType) {
        if (fieldType == null) {
            return "string";
        }
        // Matching is case-insensitive through toUpperCase, so "number" and "Number" both give
        // "numeric"; any unlisted type, such as "textarea", falls back to "string".
        switch (fieldType.toUpperCase()) {
            case "INPUT_NUMBER":
            case "NUMBER":
            case "NUMERIC":
            case "AMOUNT":
                return "numeric";
            case "DATEPICKER":
            case "DATE":
                return "date";
            case "DATETIME":
            case "DATETIMEPICKER":
                return "datetime";
            case "CHECKBOX":
            case "SWITCH":
            case "BOOLEAN":
                return "boolean";
            default:
                return "string";
        }
    }
}
