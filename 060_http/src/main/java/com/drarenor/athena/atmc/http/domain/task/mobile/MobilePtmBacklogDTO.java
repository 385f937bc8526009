/*
 * Holds one backlog entry: its task, type, performer, planned end time, and the project's name,
 * start and end times. Lombok @Data generates the accessors.
 */
package com.drarenor.athena.atmc.http.domain.task.mobile;

import lombok.Data;

import java.time.LocalDateTime;

@Data
public class MobilePtmBacklogDTO {
    private Long backlogId;

    private String taskName;

    private Integer type;

    private String performerId;

    private LocalDateTime planEndTime;

    private String projectName;

    private LocalDateTime projectStartTime;

    private LocalDateTime projectEndTime;
}
