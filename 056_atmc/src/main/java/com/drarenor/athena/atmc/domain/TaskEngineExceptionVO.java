/*
 * Identifies a task by numeric id and by code.
 */
package com.drarenor.athena.atmc.domain;

import lombok.Data;

/**
 * TaskEngineExceptionVO
 */
@Data
public class TaskEngineExceptionVO {
    private Long taskId;
    private String taskCode;
}
