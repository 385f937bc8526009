/*
 * Holds one work item as a Lombok bean with backlog and work item ids, task name, type and state
 * codes, the tenant, start and planned end times, and the performer's id and name.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

import java.time.LocalDateTime;

/**
 * PtmWorkItemV2DTO
 */
@Data
public class PtmWorkItemV2DTO {
    private Integer state;
    private Long backlogId;
    private Long workItemId;
    private String taskName;
    private Integer type;
    private String tenantId;
    private LocalDateTime startTime;
    private LocalDateTime planEndTime;
    private String performerId;
    private String performerName;
}
