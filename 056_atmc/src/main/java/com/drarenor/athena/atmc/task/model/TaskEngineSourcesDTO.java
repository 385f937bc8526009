/*
 * Holds a task's source details, an untyped list of source operations, and a start time.
 */
package com.drarenor.athena.atmc.task.model;

import com.drarenor.athena.atmc.common.domain.task.TaskSourceDTO;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;

/**
 * TaskEngineSourcesDTO
 */
@Data
public class TaskEngineSourcesDTO {
    private TaskSourceDTO sources;
    private List sourceOperations;
    private LocalDateTime startTime;
}
