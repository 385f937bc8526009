/*
 * Task card summary with an overdue flag, read count, end time, and the task and activity ids.
 */
package com.drarenor.athena.atmc.application.dto.response.task;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * TaskCardResp
 */
@Data
public class TaskCardResp {
    /**
     * Primitive, so it is false when unset, and Lombok names its getter isOverdue.
     */
    private boolean overdue;
    private Integer readCount;
    private LocalDateTime endTime;
    private String tmTaskId;
    private String tmActivityId;
}
