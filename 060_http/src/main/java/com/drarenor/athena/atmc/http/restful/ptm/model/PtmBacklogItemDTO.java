/*
 * Holds one backlog item as plain fields; Lombok's @Data generates accessors, equals, hashCode and
 * toString from all of them.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * PtmBacklogItemDTO
 */
@Data
public class PtmBacklogItemDTO {
    /**
     * closed is stored as text, not a boolean.
     */
    private String closed;
    private String taskName;
    private Long workItemId;
    private Long taskId;
    private Long activityId;
    private Long projectId;
    /**
     * LocalDateTime carries no zone or offset.
     */
    private LocalDateTime closedTime;
    private Long backlogId;
    private String bpmnType;
    private String taskDefPattern;
    private String taskDefCategory;
    private LocalDateTime createTime;
    private LocalDateTime planEndTime;
}
