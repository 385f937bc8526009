/*
 * Builds the activity-data map for a backlog item or for a task node. Rows are read either by
 * backlog id or by task id plus node id, and toActivityData folds them into one map. Rows are
 * grouped into task entries by BPM activity SQL id, and each task entry holds a list of backlog
 * entries. The project block and the type come from the first row only. getTaskData covers a
 * single backlog row. getMainTaskData widens the read to every row of the main task at that
 * backlog's node. getProjectData and getViewActions query by task directly.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.ActivityDataBO;
import com.drarenor.athena.uibot.meta.dto.activity.response.BacklogDataRespDTO;
import com.drarenor.athena.uibot.meta.dto.activity.response.ProjectDataRespDTO;
import com.drarenor.athena.uibot.meta.dto.activity.response.TaskWithBacklogDataRespDTO;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * BPM 待办与任务节点的活动资料（任务卡编辑页、项目卡查看页）
 */
@Service
public class BpmBacklogActivityDataService {

    /**
     * Pattern used for every time string placed on a backlog entry.
     */
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Gives the single row per backlog id that getTaskData and getMainTaskData start from.
     */
    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private TaskMapper taskMapper;

    /**
     * 待办（工作项）所在节点的资料
     */
    public Map<String, Object> getTaskData(Long backlogId) {
        ActivityDataBO activityData = backlogMapper.getActivityDataByBacklogId(backlogId);
        // A missing backlog row gives the empty result, a map holding only an empty tasks list,
        // rather than null.
        return toActivityData(activityData == null ? Collections.emptyList() : Collections.singletonList(activityData));
    }

    /**
     * 待办所属主任务（项目）在该待办节点的全部待办资料
     */
    public Map<String, Object> getMainTaskData(Long backlogId) {
        ActivityDataBO activityData = backlogMapper.getActivityDataByBacklogId(backlogId);
        // With no backlog row there is no task to look up, so the empty result is returned.
        if (activityData == null) {
            return toActivityData(Collections.emptyList());
        }
        Task task = taskMapper.selectById(activityData.getTaskId());
        // A null or non-positive main task id means the task is its own main task. For example,
        // mainTaskId 0 with id 42 resolves to 42.
        Long mainTaskId = task.getMainTaskId() != null && task.getMainTaskId() > 0 ? task.getMainTaskId() : task.getId();
        // The node id is taken from the backlog row, so only that node of the main task is read.
        return getProjectData(mainTaskId, activityData.getTmActivityId());
    }

    /**
     * 任务下某任务节点的全部待办资料
     */
    public Map<String, Object> getProjectData(Long taskId, String tmActivityId) {
        return toActivityData(bpmActivityMapper.selectActivityDataByTaskId(taskId, tmActivityId));
    }

    /**
     * 项目卡看板取 uibot 数据时，任务节点的活动资料
     */
    public Object getViewActions(long taskId, String tmActivityId) {
        // Returns the same map as getProjectData, typed as Object.
        return getProjectData(taskId, tmActivityId);
    }

    public Map<String, Object> toActivityData(List<ActivityDataBO> rows) {
        Map<String, Object> result = new LinkedHashMap<>();
        // LinkedHashMap keeps task entries in the order their SQL ids first appear in the rows.
        Map<Long, TaskWithBacklogDataRespDTO> tasks = new LinkedHashMap<>();
        for (ActivityDataBO row : rows) {
            // computeIfAbsent builds a task entry from the first row with a given activity SQL id.
            // Later rows with the same id only add a backlog entry to it. For example, rows with
            // ids 7, 7, 9 give two tasks, and the first task holds two backlogs.
            tasks.computeIfAbsent(row.getBpmActivitySqlId(), id -> toTask(row)).getBacklog().add(toBacklog(row));
        }
        // The tasks key is always present, even when there are no rows.
        result.put("tasks", new ArrayList<>(tasks.values()));
        // Type and project are set only when rows exist, because both are read from the first row.
        if (CollectionUtils.isNotEmpty(rows)) {
            ActivityDataBO first = rows.get(0);
            result.put("type", first.getType());
            // sourceIds splits the comma-separated text into a list. Blank text gives null rather
            // than an empty list.
            result.put("project", ProjectDataRespDTO.builder().projectId(first.getTaskId()).projectName(first.getTaskName())
                    .tmProjectId(first.getTmTaskId()).tenantId(first.getTenantId()).startTime(first.getTaskStartTime())
                    .endTime(first.getTaskEndTime()).processCreateTime(first.getProcessCreateTime()).chargeId(first.getChargeId())
                    .sourceIds(StringUtils.isBlank(first.getTaskSourceIds()) ? null : new ArrayList<>(Arrays.asList(first.getTaskSourceIds().split(","))))
                    .projectBpmData(json(first.getProjectBpmData())).build());
        }
        return result;
    }

    private TaskWithBacklogDataRespDTO toTask(ActivityDataBO row) {
        // businessUnit values are turned into text with String.valueOf, so a JSON null becomes the
        // string "null".
        Map<String, Object> businessUnit = json(row.getBusinessUnit());
        // stateData is null when the source text is blank, while performerIds becomes an empty
        // list in that case. The backlog list starts empty and is filled by toActivityData.
        return TaskWithBacklogDataRespDTO.builder().bpmData(json(row.getBpmData()))
                .stateData(StringUtils.isBlank(row.getBpmStateData()) ? null : JSONObject.fromObject(row.getBpmStateData()))
                .businessUnit(businessUnit == null ? null : businessUnit.entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, e -> String.valueOf(e.getValue()))))
                .tmActivityId(row.getTmActivityId()).tmActivityName(row.getTmActivityName()).tmCategory(row.getTmCategory())
                .tmPattern(row.getTmPattern()).bpmActivityId(row.getBpmActivityId()).proxyToken(row.getProxyToken())
                .processSerialNumber(row.getProcessSerialNumber()).bpmActivityType(row.getBpmActivityType())
                .performerIds(StringUtils.isBlank(row.getPerformerIds()) ? new ArrayList<>() : JSONArray.toList(JSONArray.fromObject(row.getPerformerIds())))
                .approvalState(row.getApprovalState()).taskUid(row.getTaskUid()).traceId(row.getTraceId()).backlogId(row.getBacklogId())
                .backlog(new ArrayList<>()).build();
    }

    private BacklogDataRespDTO toBacklog(ActivityDataBO row) {
        // backlogName reuses the node name. performerState is true only when readCount is above
        // zero. closed is false when the flag is null.
        return BacklogDataRespDTO.builder().backlogId(row.getBacklogId()).backlogName(row.getTmActivityName()).targetTenantId(row.getTargetTenantId())
                .performerId(row.getPerformerId()).performerName(row.getPerformerName())
                .performerState(row.getReadCount() != null && row.getReadCount() > 0).readCount(row.getReadCount())
                .performerAgentId(row.getAgentPerformerId()).performerAgentName(row.getAgentPerformerName())
                .startTime(time(row.getStartTime())).planEndTime(time(row.getPlanEndTime())).endTime(time(row.getEndTime()))
                .workitemList(StringUtils.isBlank(row.getWorkitemList()) ? null : JSONArray.fromObject(row.getWorkitemList()))
                .finishedActionId(row.getFinishedActionId()).closed(Boolean.TRUE.equals(row.getBacklogClosed()))
                .bpmSignReason(row.getStepSignReason()).merge(row.getMerge()).createType(row.getCreateType())
                .ptmBacklogId(row.getPtmBacklogId()).ptmWorkItemId(row.getPtmWorkItemId()).build();
    }

    private static Map<String, Object> json(String value) {
        // Blank or null text gives null instead of an empty JSON object.
        return StringUtils.isBlank(value) ? null : JSONObject.fromObject(value);
    }

    private static String time(LocalDateTime time) {
        // A null time stays null instead of being formatted.
        return time == null ? null : TimeUtils.format(time, TIME_PATTERN);
    }
}
