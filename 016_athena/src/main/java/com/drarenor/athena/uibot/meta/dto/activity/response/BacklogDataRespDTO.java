/*
 * Carries one backlog record as a Lombok-generated bean with getters, setters, a builder and both
 * no-argument and all-argument constructors, so callers can fill it field by field or in one
 * chained build.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BacklogDataRespDTO {

    private Long backlogId;

    private Integer submitId;

    private String backlogName;

    private String targetTenantId;

    private String performerId;

    private Boolean performerState;

    private String performerName;

    private String performerAgentId;

    private String performerAgentName;

    private String prePerformerId;

    private String prePerformerName;

    private String preAgentPerformerId;

    private String preAgentPerformerName;

    private Integer prePerformerType;

    private Integer readCount;

    private String startTime;

    private String planEndTime;

    private String endTime;

    private String remainTime;

    private String overdueDate;

    /**
     * Work items are kept as loosely typed key/value maps, so readers must know the keys and cast
     * the values themselves.
     */
    private List<Map<String,Object>> workitemList;

    private String finishedActionId;

    /**
     * This is a primitive, so it reads false when unset, while boxed fields such as merge and
     * performerState stay null.
     */
    private boolean closed;

    private String bpmSignReason;

    private Long ptmBacklogId;

    private Long ptmWorkItemId;

    private Boolean merge;

    private LocalDateTime planEndTimeMin;

    private LocalDateTime planEndTimeMax;

    private Integer createType;

    private Integer projectState;

    private String backlogPerformId;




}
