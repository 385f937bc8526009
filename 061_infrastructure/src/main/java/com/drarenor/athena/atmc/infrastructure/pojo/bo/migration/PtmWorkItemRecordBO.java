/*
 * Lombok holder for one work item record: who performs it (directly or as agent), its state and
 * sub-state, creation and close times, and the project, task, card and activity ids it belongs to.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.bo.migration;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

import java.time.LocalDateTime;

/**
 * PtmWorkItemRecordBO
 */
@Data
public class PtmWorkItemRecordBO {
    private Long backlogId;
    private LocalDateTime createTime;
    private LocalDateTime closedTime;
    private String performerId;
    private String performerName;
    /**
     * A String here, while PtmBacklogItemBO keeps workItemId as a Long.
     */
    private String workItemId;
    private String comment;
    private Integer state;
    private Integer subState;
    private String agentPerformerId;
    private Integer createType;
    private Integer performerType;
    private Long id;
    private Long projectId;
    private Long taskId;
    private Long projectCardId;
    private Long activityId;
    private String tenantId;
    private LocalDateTime createdTime;
}
