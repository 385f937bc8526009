package com.drarenor.athena.atmc.application.dto.response.task;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * TaskCardResp
 */
@Data
public class TaskCardResp {
    private String overdue;
    private String readCount;
    private String endTime;
    private String tmTaskId;
    private String tmActivityId;
}
