/*
 * Log attribute names in camelCase returned by getAttribute, for example TRACE_ID gives "traceId";
 * processSerialNumber and createdTime match the property names that ProjectLogDaoImpl uses in its
 * Criteria queries.
 */
package com.drarenor.athena.itsys.enums;

public enum LogAttributeEnum {
    DETECT_TIME ("detectTime"),
    TRACE_ID ("traceId"),
    APP_NAME ("appName"),
    PROCESS_INFO ("processInfo"),
    PROCESS_SERIAL_NUMBER ("processSerialNumber"),
    EXECUTE_RESULT ("executeResult"),
    EXCEPTION ("exception"),
    PROCESS_START_RESULT ("processStartResult"),
    RESULT ("result"),
    CREATED_TIME ("createdTime"),
    REQUEST_TIME ("requestTime"),
    ERROR_TIME ("errorTime");

    private final String attribute;

    private LogAttributeEnum(String pType) {
        attribute = pType;
    }

    public String getAttribute() {
        return attribute;
    }
}
