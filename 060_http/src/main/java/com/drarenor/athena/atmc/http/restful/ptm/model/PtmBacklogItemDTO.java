package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * PtmBacklogItemDTO
 */
@Data
public class PtmBacklogItemDTO {
    private String closed;
    private String taskName;
    private String workItemId;
    private String taskId;
    private String activityId;
    private String projectId;
    private String closedTime;
    private String backlogId;
    private String bpmnType;
    private String taskDefPattern;
    private String taskDefCategory;
    private String createTime;
    private String planEndTime;
}
