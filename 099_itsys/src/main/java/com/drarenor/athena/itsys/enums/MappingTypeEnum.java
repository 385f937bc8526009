/*
 * Lookup key types mapped to snake_case strings through getType, for example SERIAL_NUMBER to
 * "serial_number" and TASK_UID to "task_uid".
 */
package com.drarenor.athena.itsys.enums;

/**
 * 查询条件
 */
public enum MappingTypeEnum {
    SERIAL_NUMBER ("serial_number"),
    TRACE_ID ("trace_id"),
    TASK_UID ("task_uid"),
    APP_ID ("app_id");

    private final String type;

    private MappingTypeEnum(String pType) {
        type = pType;
    }

    public String getType() {
        return type;
    }
}
