/*
 * Holds the combined workflow-task and backlog data as a plain mutable bean. Lombok supplies
 * accessors, equals/hashCode, both constructors and a builder. copy makes an independent duplicate
 * by serializing the instance to JSON and parsing it back.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TaskWithBacklogData {

    private Map<String,Object> bpmData;

    private JSONObject stateData;

    private Map<String,String> businessUnit;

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

    private List<BpmActivityStepDTO> steps;

    // 流程审批状态
    private String approvalState;

    private String isRapprovalInfoShow;

    private List<BacklogData> backlog;

    private JSONArray abortDataKeys;

    private Map<String,Object> relationApproval;

    private String traceId;

    private String taskUid;


    private Map replyInvite;

    // 异常任务异常信息
    private BpmActivityWorkitem abnormalTaskInfo;


    // Deep copy via a JSON round trip
    public TaskWithBacklogData copy(){
        // fastjson serializes through the getters and by default omits null fields, so those stay
        // null in the copy.
        String jsonStr = JSON.toJSONString(this);
        // Parsing builds new nested objects, so changes to the copy's lists and maps do not reach
        // the original.
        TaskWithBacklogData todoData = JSON.parseObject(jsonStr, TaskWithBacklogData.class);
        return todoData;
    }
}
