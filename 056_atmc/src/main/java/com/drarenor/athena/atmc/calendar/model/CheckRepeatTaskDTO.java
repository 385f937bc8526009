/*
 * Query input pairing a task id and a set of executor user ids with a start and end window.
 */
package com.drarenor.athena.atmc.calendar.model;

import lombok.Data;

import java.time.LocalDateTime;
import java.util.Set;

/**
 * CheckRepeatTaskDTO
 */
@Data
public class CheckRepeatTaskDTO {
    private Long taskId;
    private Set<String> executorUserIdList;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
}
