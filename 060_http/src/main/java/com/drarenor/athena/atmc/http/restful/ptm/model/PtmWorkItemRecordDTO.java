/*
 * Holds one work item record: its own id, workItemId and backlogId, the performer and the agent
 * performer as id and name pairs, and an Integer state with a subState. It also keeps a create
 * type, a comment and the time it was closed.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

import java.time.LocalDateTime;

/**
 * PtmWorkItemRecordDTO
 */
@Data
public class PtmWorkItemRecordDTO {
    private Long backlogId;
    private String performerId;
    private String performerName;
    private Long id;
    private Long workItemId;
    private Integer createType;
    private Integer state;
    private Integer subState;
    private String agentPerformerId;
    private String agentPerformerName;
    private String comment;
    private LocalDateTime closedTime;
}
