/*
 * Flat backlog entry for mobile: an integer type, task id, name and planned end, project name and
 * dates, and an owner flag.
 */
package com.drarenor.athena.atmc.task.model.mobile;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * MobileBacklogDTO
 */
@Data
public class MobileBacklogDTO {
    private Integer type;
    private Long taskId;
    private String taskName;
    private LocalDateTime planEndTime;
    private String projectName;
    private LocalDateTime projectStartTime;
    private LocalDateTime projectEndTime;
    private Boolean isOwner;
}
