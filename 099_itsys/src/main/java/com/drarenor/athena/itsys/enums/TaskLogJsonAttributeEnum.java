/*
 * Constants are named exactly as a task log's JSON attribute keys, such as taskUid.
 */
package com.drarenor.athena.itsys.enums;

/**
 * Task Log JSON 属性名
 */
public enum TaskLogJsonAttributeEnum {
    tenantId,
    state,
    completedTime,
    taskUid,
    traceId,
    appId,
    processSerialNumber,
    createdTime,
    taskName,
    taskEndTime,
    taskId,
    sourceIds
}
