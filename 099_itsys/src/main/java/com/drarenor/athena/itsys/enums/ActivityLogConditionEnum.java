package com.drarenor.athena.itsys.enums;

/**
 * activity log | historical activity log 查询条件 Enum
 */
public enum ActivityLogConditionEnum {
    /**
     * Keys used to filter activity log and historical activity log queries.
     */
    TENANT_ID,
    PROCESS_SERIAL_NUMBER,
    APP_ID,
    TASK_UID,
    ACTIVITY_UID,
    TASK_CARD_ID,
    TOP_ONE_RECORD;
}
