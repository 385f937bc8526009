/*
 * Maps the two Excel file formats to the MIME content type a download response should declare;
 * value() returns that string.
 */
package com.drarenor.athena.atdm.importstatistics.util.excel;

/**
 * excel文件类型及其content-type
 */
public enum ExcelTypeEnum {
    XLS("application/vnd.ms-excel"),
    XLSX("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

    private final String value;

    ExcelTypeEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
