package com.drarenor.athena.atmc.http.restful.ptm.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

import java.time.LocalDateTime;

/**
 * PtmWorkItemRecordDTO
 */
@Data
public class PtmWorkItemRecordDTO {
    private String backlogId;
    private String performerId;
    private String performerName;
    private String id;
    private String workItemId;
    private String createType;
    private String state;
    private String subState;
    private String agentPerformerId;
    private String agentPerformerName;
    private String comment;
    private String closedTime;
}
