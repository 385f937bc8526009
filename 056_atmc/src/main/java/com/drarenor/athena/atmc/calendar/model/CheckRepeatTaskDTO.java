package com.drarenor.athena.atmc.calendar.model;

import lombok.Data;

import java.time.LocalDateTime;
import java.util.Set;

/**
 * CheckRepeatTaskDTO
 */
@Data
public class CheckRepeatTaskDTO {
    private String taskId;
    private Set<Object> executorUserIdList;
    private String startTime;
    private String endTime;
}
