/*
 * Constants are spelled exactly as a project log's JSON attribute names, such as
 * personInChargeName, so their names serve directly as keys.
 */
package com.drarenor.athena.itsys.enums;

/**
 * Project Log JSON 属性名
 */
public enum ProjectLogJsonAttributeEnum {
    tenantId,
    state,
    subState,
    completedTime,
    traceId,
    appId,
    processSerialNumber,
    createdTime,
    projectName,
    personInCharge,
    personInChargeName,
    projectStartTime,
    projectEndTime,
    projectId,
    projectCardId,
    sourceIds,
    projectCode
}
