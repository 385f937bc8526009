package com.drarenor.athena.itsys.enums;

/**
 * task log | historical task log 查询条件 Enum
 */
public enum TaskLogConditionEnum {
    /**
     * Keys used to filter task log and historical task log queries.
     */
    TENANT_ID,
    PROCESS_SERIAL_NUMBER,
    APP_ID,
    TASK_UID;
}
