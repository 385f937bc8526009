/*
 * Serializable carrier that joins a task activity with its backlog entries, BPM form and state
 * data, performers, approval steps and related info. Lombok supplies the accessors, builder and
 * constructors, and copy() builds a partial second instance.
 */
package com.drarenor.athena.uibot.support.atmc.domain;


import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
* task关联的backlog需要组装
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskWithBacklogData implements Serializable {

    /**
     * 代办中的表单资料
     */
    private Map<String, Object> bpmData;
    
    private JSONObject stateData;

    private Map<String,String> businessUnit;

    private String tmActivityId;
    private String tmActivityName;
    private String tmCategory;
    private String tmPattern;
    private String bpmActivityId;
    private String proxyToken;
    private String processSerialNumber;
    private String bpmActivityType;
    private List<String> performerIds;
    private List<BpmActivityStepDTO> steps;
    private String approvalState;
    private List<BacklogData> backlog;
    private JSONArray abortDataKeys;
    private String taskUid;

    private Map<String, Object> relationApproval;

    private String name;
    private String traceId;
    private BpmActivityWorkitem abnormalTaskInfo;
    private String endTime;
    private Map<String, Object> replyInvite;


    /**
     * Makes a shallow, partial copy. The new object gets the same map, list and JSON instances as
     * this one, so changes to them show in both. Fields not passed to the builder (proxyToken,
     * abortDataKeys, relationApproval, name, traceId, abnormalTaskInfo, endTime, replyInvite) are
     * null in the copy. A field added to the class is left out of copies unless it is added here
     * too.
     */
    public TaskWithBacklogData copy(){
        TaskWithBacklogData taskWithBacklogData = TaskWithBacklogData.builder()
                .bpmData(this.bpmData)
                .stateData(this.stateData)
                .backlog(this.backlog)
                .approvalState(this.approvalState)
                .bpmActivityId(this.bpmActivityId)
                .bpmActivityType(this.bpmActivityType)
                .businessUnit(this.businessUnit)
                .performerIds(this.performerIds)
                .processSerialNumber(this.getProcessSerialNumber())
                .steps(this.steps)
                .tmActivityId(tmActivityId)
                .tmActivityName(this.tmActivityName)
                .tmCategory(this.tmCategory)
                .tmPattern(this.tmPattern)
                .taskUid(this.taskUid)
                .build();
        return taskWithBacklogData;
    }


}
