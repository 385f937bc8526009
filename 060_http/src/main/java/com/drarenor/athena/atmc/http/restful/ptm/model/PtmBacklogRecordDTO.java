/*
 * Holds one backlog record as a mutable Lombok bean, with getters, setters, equals, hashCode and
 * toString generated from the fields below. Ids, counts and flags are boxed types, so any of them
 * is null when the source leaves it out.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

import java.time.LocalDateTime;

/**
 * PtmBacklogRecordDTO
 */
@Data
public class PtmBacklogRecordDTO {
    private Boolean closed;
    private Long id;
    private String performerId;
    private Long projectId;
    private String taskDefCode;
    private Long projectCardId;
    private Integer type;
    private String tenantId;
    private Long workItemId;
    private Long activityId;
    private Long taskId;
    private LocalDateTime createTime;
    private String name;
    private LocalDateTime planEndTime;
    private String performerName;
    private LocalDateTime closedTime;
    private LocalDateTime startTime;
    /**
     * merge is kept as a plain string and is not parsed here.
     */
    private String merge;
}
