/*
 * Constants are spelled exactly as the activity log's JSON attribute names, such as activityUID or
 * processSerialNumber, so a constant's name gives the key directly.
 */
package com.drarenor.athena.itsys.enums;

/**
 * Activity Log JSON 属性名
 */
public enum ActivityLogJsonAttributeEnum {
    tenantId,
    state,
    subState,
    completedTime,
    operate,
    operateTime,
    activityUID,
    traceId,
    appId,
    performerId,
    processSerialNumber,
    createdTime,
    activityName,
    activityCode,
    taskUid,
    taskCardId,
    activityType,
    sourceNo,
    sourceIds,
    performerName,
    processActivityOID,
    agentPerformerId,
    agentPerformerName,
    performerType

}
