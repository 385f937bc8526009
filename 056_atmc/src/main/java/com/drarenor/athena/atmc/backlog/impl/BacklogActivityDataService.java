/*
 * Builds activity data for one task node of a PTM project card view from PTM records. Backlogs for
 * the node are fetched, filtered by a predicate, joined with their project, work item and task
 * records, mapped into ActivityDataBO rows and handed to
 * BpmBacklogActivityDataService.toActivityData for the final shape. The two public overloads
 * differ only in the filter: all backlogs, or the one with a given PTM backlog id.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.ActivityDataBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmBacklogItemBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.Predicate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * PTM 项目卡任务节点的活动资料（项目卡查看页）：该节点在 PTM 的待办，各带其事项、任务与项目记录
 */
@Service
public class BacklogActivityDataService {

    @Autowired
    private PtmService ptmService;

    @Autowired
    private BpmBacklogActivityDataService bpmBacklogActivityDataService;

    /**
     * taskId 为项目卡 id 时按项目卡取该节点的待办，否则按项目 id 取
     */
    public Object getViewActions(long taskId, String tmActivityId) {
        return getViewActions(taskId, tmActivityId, backlog -> true);
    }

    /**
     * 该节点中 PTM 待办 id 为 backlogId 的那一个待办的活动资料
     */
    public Object getViewActions(long taskId, String tmActivityId, long backlogId) {
        return getViewActions(taskId, tmActivityId, backlog -> Objects.equals(backlog.getBacklogId(), backlogId));
    }

    private Object getViewActions(long taskId, String tmActivityId, Predicate<PtmBacklogItemBO> scope) {
        // If taskId resolves to a project card record, the backlogs are looked up by card id;
        // otherwise taskId is used as a project id.
        List<PtmBacklogItemBO> backlogs = ptmService.getProjectCardRecord(taskId) != null ? ptmService.getBacklogByProjectCardIdAndTaskCode(taskId, tmActivityId)
                : ptmService.getBacklogByProjectIdAndTaskCode(taskId, tmActivityId);
        // Caches project records per project id within one call, so backlogs of the same project
        // trigger one getProjectRecord request; work item and task records are still fetched once
        // per backlog.
        Map<Long, PtmProjectRecordBO> projects = new HashMap<>();
        List<ActivityDataBO> rows = new ArrayList<>();
        // A null backlog list is treated as empty, in which case toActivityData receives no rows.
        for (PtmBacklogItemBO backlog : ListUtils.select(ListUtils.emptyIfNull(backlogs), scope)) {
            PtmProjectRecordBO project = projects.computeIfAbsent(backlog.getProjectId(), ptmService::getProjectRecord);
            PtmWorkItemRecordBO workItem = ptmService.getWorkItemRecord(backlog.getWorkItemId());
            // Row fields come from the backlog, its project and its task record; merge is always
            // false, and ptmBacklogId keeps the PTM backlog id.
            ActivityDataBO row = ActivityDataBO.builder().taskId(project.getId()).tmTaskId(project.getProjectDefCode()).tmActivityId(tmActivityId)
                    .tenantId(project.getTenantId()).bpmActivitySqlId(backlog.getTaskId()).bpmData(JsonUtils.objectToString(backlog.getData()))
                    .bpmActivityType(backlog.getBpmnType()).processSerialNumber(project.getProcessSerialNumber()).tmPattern(backlog.getTaskDefPattern())
                    .tmCategory(backlog.getTaskDefCategory()).startTime(backlog.getCreateTime()).planEndTime(backlog.getPlanEndTime())
                    .endTime(backlog.getClosedTime()).chargeId(project.getPersonInCharge()).businessUnit(project.getBusinessUnit())
                    .taskStartTime(project.getStartTime()).taskEndTime(project.getEndTime()).processCreateTime(project.getCreateTime())
                    .taskName(backlog.getTaskName()).taskSourceIds(project.getSourceIds()).backlogClosed(backlog.getClosed()).merge(false)
                    .taskUid(ptmService.getTaskRecord(backlog.getTaskId()).getBpmTaskUid()).traceId(project.getTraceId())
                    .ptmBacklogId(backlog.getBacklogId()).ptmWorkItemId(backlog.getWorkItemId()).projectBpmData(JsonUtils.objectToString(project.getData())).build();
            // Without a work item the row has no work item list and no performer fields.
            if (workItem != null) {
                // Stored as JSON array text with exactly one entry, built from the work item.
                row.setWorkitemList(JSON.toJSONString(Collections.singletonList(BpmActivityWorkitem.builder().id(workItem.getId())
                        .performerId(workItem.getPerformerId()).performerName(workItem.getPerformerName()).workitemId(workItem.getWorkItemId())
                        .createType(workItem.getCreateType()).state(workItem.getState()).subState(workItem.getSubState())
                        .agentPerformerId(workItem.getAgentPerformerId()).comment(workItem.getComment()).build())));
                // backlogId takes the work item id, which differs from the ptmBacklogId set above.
                row.setBacklogId(workItem.getId());
                row.setPerformerId(workItem.getPerformerId());
                row.setPerformerName(workItem.getPerformerName());
            }
            rows.add(row);
        }
        return bpmBacklogActivityDataService.toActivityData(rows);
    }
}
