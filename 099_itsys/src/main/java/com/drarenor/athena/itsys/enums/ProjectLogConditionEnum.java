/*
 * Condition map keys, which ProjectLogDaoImpl.fetch looks up by constant name, such as "APP_ID".
 */
package com.drarenor.athena.itsys.enums;

/**
 * 项目日志 查询条件 Enum
 */
public enum ProjectLogConditionEnum {
    TENANT_ID,
    PROCESS_SERIAL_NUMBER,
    APP_ID,
    PROJECT_ID,
    STATE;
}
