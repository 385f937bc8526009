/*
 * Flat carrier for one activity, seen through task, process, backlog and work item ids, with
 * performer, plan and actual time fields. Ids from different sources sit side by side as separate
 * fields, such as backlogId next to ptmBacklogId and workItemId next to ptmWorkItemId. Several
 * payloads, such as workitemList, bpmData and projectBpmData, are kept as raw strings. Lombok
 * supplies accessors, a builder and both constructors.
 */
package com.drarenor.athena.atmc.http.domain.task;

import com.alibaba.fastjson.JSONObject;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * ActivityDataDTO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActivityDataDTO {
    private String workitemList;
    private String bpmStateData;
    private String tmActivityId;
    private String bpmActivityId;
    private String performerIds;
    private String tmActivityName;
    private String backlogName;
    /**
     * Primitive flags such as this one, merge and backlogClosed default to false, including when
     * built without setting them. The boxed performerState and readCount can be null.
     */
    private boolean tmShowFlow;
    private String stepSignReason;
    private String approvalState;
    private boolean merge;
    private String compositionId;
    private Long overdueWorkitemId;
    private String preTaskUid;
    private String prePerformerId;
    private String prePerformerName;
    private String preAgentPerformerId;
    private String preAgentPerformerName;
    private String prePerformerType;
    private String stepState;
    private String stepSubState;
    private String dataFrom;
    private String businessUnit;
    private Long bpmActivitySqlId;
    private LocalDateTime planEndTimeMin;
    private LocalDateTime planEndTimeMax;
    private String proxyToken;
    private String bpmData;
    private Long backlogId;
    private Long ptmBacklogId;
    private Long ptmWorkItemId;
    private Long workItemId;
    private boolean backlogClosed;
    private Integer readCount;
    private String performerId;
    private Integer type;
    private Long sourceWorkitemId;
    private String projectBpmData;
    private Long taskId;
    private String tmTaskId;
    private String tenantId;
    private String bpmActivityType;
    private String processSerialNumber;
    private String tmPattern;
    private String tmCategory;
    private LocalDateTime startTime;
    private LocalDateTime planEndTime;
    private LocalDateTime endTime;
    private String chargeId;
    private String chargeName;
    private String eocName;
    private LocalDateTime taskStartTime;
    private LocalDateTime taskEndTime;
    private LocalDateTime processCreateTime;
    private String taskName;
    private Long stepId;
    private String taskSourceIds;
    private String taskUid;
    private String traceId;
    private String performerName;
    private Boolean performerState;
}
