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
    private String state;
    private String backlogId;
    private String workItemId;
    private String taskName;
    private String type;
    private String tenantId;
    private String startTime;
    private String planEndTime;
    private String performerId;
    private String performerName;
}
