/*
 * Holds a task's data alongside its backlog entries as a mutable response object. Lombok generates
 * getters, setters, a no-argument constructor, an all-arguments constructor and a builder, so an
 * instance can be filled field by field or built in one chain.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The builder calls the generated all-arguments constructor, whose parameters follow the field
 * order below, so reordering fields changes that constructor's signature.
 */
@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TaskWithBacklogDataRespDTO {
    private Map<String, Object> bpmData;
    /**
     * Typed as a json-lib JSONObject rather than a Map, so callers work with that library's API.
     */
    private JSONObject stateData;
    private Map<String, String> businessUnit;
    private List<String> eocName;
    private String tmActivityId;
    private String tmActivityName;
    private String tmCategory;
    private String tmPattern;
    private String bpmActivityId;
    private String proxyToken;
    private String processSerialNumber;
    private String bpmActivityType;
    private List<String> performerIds;
    private List<BpmActivityStepRespDTO> steps;
    private String approvalState;
    private String isRapprovalInfoShow;
    private List<BacklogDataRespDTO> backlog;
    private JSONArray abortDataKeys;
    private Map<String,Object> relationApproval;
    private String traceId;
    private String taskUid;
    /**
     * A boxed Long, so it stays null until set, unlike a primitive.
     */
    private Long backlogId;

    private Long ptmActivityId;
    private Map replyInvite;
    private BpmActivityWorkitemRespDTO abnormalTaskInfo;

}
