/*
 * Converts PTM backlog, task and project-card data into the local card and workflow types. Lookups
 * go either to the local ptm_backlog and project-card tables through the mappers or to the remote
 * PTM service, and some combine both. For example, getReapprovalInfoById reads the local backlog,
 * then its PTM task record, and asks the theme map for a target activity when the task is not an
 * approval. Most methods return null for a missing record. getReapprovalInfoById instead throws a
 * business exception when the task record, or for non-approval tasks the project card, is missing.
 */
package com.drarenor.athena.atmc.common.service.ptm;

import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.enums.WorkitemCreateType;
import com.drarenor.athena.atmc.common.util.SummaryMessagesUtils;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmBacklogItemBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmMergeBacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * CommonPtmTransformService中PTM消息同步用到的部分：本地任务卡、项目卡与事项创建方式对应的签核状态
 */
@Service
public class CommonPtmTransformServiceImpl {

    /**
     * Six of the seven create types have a state string. Each key is a distinct enum constant, so
     * the unspecified iteration order of Map.of cannot change a lookup.
     */
    private static final Map<WorkitemCreateType, String> APPROVAL_STATES = Map.of(WorkitemCreateType.REASSIGN, "reassign",
            WorkitemCreateType.ADDTASK, "add-task", WorkitemCreateType.REEXECUTE, "reexecute", WorkitemCreateType.REAPPROVAL, "reapproval",
            WorkitemCreateType.HANDOVER, "handover", WorkitemCreateType.RECALL, "recall");

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;

    @Autowired
    private PtmService ptmService;

    @Autowired
    private ThemeMapService themeMapService;

    /**
     * Reads only the local table; gives null when the row is absent.
     */
    public PtmBacklog getBacklogForCard(Long backlogId) {
        return ptmBacklogMapper.selectById(backlogId);
    }

    /**
     * 合并待办的起止：各待办在PTM的合并项中最早与最晚的计划结束时间（history为false时只计未结的项），全部项已结即为结案；PTM无此待办时为null
     */
    public Map<Long, PtmMergeBacklogBO> dealBacklogData(List<Long> backlogIdList, boolean history) {
        // Null or empty input returns an empty map before any remote call.
        if (CollectionUtils.isEmpty(backlogIdList)) {
            return new HashMap<>();
        }
        List<PtmBacklogItemBO> items = ptmService.getBacklogByBacklogIds(backlogIdList);
        // Unlike empty input, an empty PTM answer returns null, so callers must handle both
        // shapes.
        if (CollectionUtils.isEmpty(items)) {
            return null;
        }
        Map<Long, PtmMergeBacklogBO> result = new HashMap<>();
        // Items are grouped by backlog id, so a requested id with no items is absent from the
        // result.
        items.stream().collect(Collectors.groupingBy(PtmBacklogItemBO::getBacklogId)).forEach((backlogId, backlogItems) -> {
            // Example for one backlog with items (closed, ends day 3), (open, day 1) and (open,
            // day 2). With history false, days 1 and 2 remain, so min is day 1 and max is day 2.
            // With history true all three remain and max becomes day 3.
            List<LocalDateTime> planEndTimes = backlogItems.stream().filter(item -> history || !Boolean.TRUE.equals(item.getClosed()))
                    .map(PtmBacklogItemBO::getPlanEndTime).sorted().collect(Collectors.toList());
            PtmMergeBacklogBO mergeBacklog = new PtmMergeBacklogBO();
            mergeBacklog.setBacklogId(backlogId);
            // The task name is taken from the first item of the group.
            mergeBacklog.setTaskName(backlogItems.get(0).getTaskName());
            // When every item is closed and history is false the list is empty: min and max stay
            // unset, while closed becomes true.
            if (!planEndTimes.isEmpty()) {
                mergeBacklog.setPlanEndTimeMin(planEndTimes.get(0));
                mergeBacklog.setPlanEndTimeMax(planEndTimes.get(planEndTimes.size() - 1));
            }
            // Closed covers all items regardless of the history flag, and a null closed flag
            // counts as open.
            mergeBacklog.setClosed(backlogItems.stream().allMatch(item -> Boolean.TRUE.equals(item.getClosed())));
            result.put(backlogId, mergeBacklog);
        });
        return result;
    }

    /**
     * 卡片用的PTM待办：本地ptm_backlog的任务定义(tmActivityId)与其项目卡的项目定义(tmTaskId)；本地无此待办为null
     */
    public BacklogBO selectBacklogForCard(long id) {
        PtmBacklog ptmBacklog = ptmBacklogMapper.selectById(id);
        if (ptmBacklog == null) {
            return null;
        }
        // A backlog without a project card id skips the second query and gets a null tmTaskId.
        PtmProjectCard projectCard = ptmBacklog.getProjectCardId() == null ? null : ptmProjectCardMapper.selectById(ptmBacklog.getProjectCardId());
        // dataFrom "PTM" marks the card's source; name, type and task definition code are copied
        // straight from the local row.
        return BacklogBO.builder().id(id).name(ptmBacklog.getTaskName()).type(ptmBacklog.getType()).tmActivityId(ptmBacklog.getTaskDefCode())
                .tmTaskId(projectCard == null ? null : projectCard.getProjectCode()).dataFrom("PTM").build();
    }

    /**
     * 本地无此待办时由PTM的待办记录取处理人与类型
     */
    public PtmBacklog getPtmBacklogPerformerAndType(Long backlogId) {
        // Only the id, performer id and name, and type are copied; every other field of the
        // returned PtmBacklog stays unset.
        PtmBacklogRecordDTO backlogRecord = ptmService.getBacklogRecord(backlogId);
        return backlogRecord == null ? null : PtmBacklog.builder().backlogId(backlogRecord.getId()).performerId(backlogRecord.getPerformerId())
                .performerName(backlogRecord.getPerformerName()).type(backlogRecord.getType()).build();
    }

    /**
     * 重新执行的待办在PTM的前一事项：审批任务按其任务编码在流程内取(0)，看板任务卡按项目卡任务卡页的目标审批活动取(1)；本地无此待办为null
     */
    public BpmActivityWorkitem getReapprovalInfoById(long backlogId) {
        PtmBacklog ptmBacklog = ptmBacklogMapper.selectById(backlogId);
        if (ptmBacklog == null) {
            return null;
        }
        // The task record is fetched with the local backlog's task id, so the local row must exist
        // first.
        PtmTaskRecordBO taskRecord = ptmService.getTaskRecord(ptmBacklog.getTaskId());
        if (taskRecord == null) {
            throw ErrorCodeEnum.PTM_QUERY_PTM_GET_TASK_RECORD.getBusinessExceptionWithArgs(ptmBacklog.getTaskId());
        }
        PtmWorkItemRecordBO workItemRecord;
        // The approval check needs pattern BUSINESS and category APPROVAL together; any other
        // combination takes the project-card branch.
        if (SummaryMessagesUtils.isApprovalTask(taskRecord.getTaskDefPattern(), taskRecord.getTaskDefCategory())) {
            workItemRecord = ptmService.getReExecuteWorkItem(0, ptmBacklog.getWorkItemId(), taskRecord.getTaskDefCode());
        } else {
            PtmProjectCard projectCard = ptmProjectCardMapper.selectById(ptmBacklog.getProjectCardId());
            if (projectCard == null) {
                throw ErrorCodeEnum.PTM_QUERY_PTM_PROJECT_CARD_RETURN_EMPTY.getBusinessExceptionWithArgs(ptmBacklog.getProjectCardId());
            }
            // The theme map resolves the target activity code from the project code, the task
            // definition code and the task-card page name.
            workItemRecord = ptmService.getReExecuteWorkItem(1, ptmBacklog.getWorkItemId(), themeMapService.getActivityTargetCode(projectCard.getProjectCode(),
                    taskRecord.getTaskDefCode(), TmPageName.TASK_CARD_NAME.getValue()));
        }
        // Only performer name, close time, comment, state and sub-state are filled in; a null PTM
        // answer gives null.
        return workItemRecord == null ? null : BpmActivityWorkitem.builder().performerName(workItemRecord.getPerformerName())
                .closedTime(workItemRecord.getClosedTime()).comment(workItemRecord.getComment()).state(workItemRecord.getState())
                .subState(workItemRecord.getSubState()).build();
    }

    /**
     * 本地PTM待办转为通用待办：计划结束时间为endTime，收藏为importance
     */
    public Backlog translateBacklogById(Long backlogId) {
        PtmBacklog ptmBacklog = ptmBacklogMapper.selectById(backlogId);
        // The id comes from the row's backlogId field, and startTime comes from its create time.
        return ptmBacklog == null ? null : Backlog.builder().id(ptmBacklog.getBacklogId()).name(ptmBacklog.getTaskName())
                .endTime(ptmBacklog.getPlanEndTime()).startTime(ptmBacklog.getCreateTime()).performerId(ptmBacklog.getPerformerId())
                .importance(ptmBacklog.getFavorite()).content(ptmBacklog.getTaskDefName()).activityCode(ptmBacklog.getTaskDefCode()).build();
    }

    /**
     * Null when the local project card does not exist.
     */
    public PtmProjectCard getProjectInfo(Long projectCardId) {
        return ptmProjectCardMapper.selectById(projectCardId);
    }

    /**
     * 项目卡的任务资料：PTM的项目卡详情；PTM无此项目卡为null
     */
    public Task getTask(Long projectCardId) {
        PtmProjectCardDetailDTO detail = ptmService.getProjectCardDetail(projectCardId);
        // Both id and mainTaskId get the project card id, and tmTaskId carries the project
        // definition code.
        return detail == null ? null : Task.builder().id(detail.getId()).mainTaskId(detail.getId()).name(detail.getProjectCardName())
                .startTime(detail.getStartTime()).endTime(detail.getEndTime()).personInCharge(detail.getPersonInCharge())
                .personInChargeName(detail.getPersonInChargeName()).tmTaskId(detail.getProjectDefCode()).build();
    }

    /**
     * 事项创建方式对应的签核状态，一般创建(NORMAL)与未知的为null
     */
    public String getApprovalState(Integer createType) {
        // Compares each enum's boxed value with equals, so a null createType never matches.
        // Example: 4 matches REAPPROVAL and gives "reapproval". 0 matches NORMAL, which has no
        // entry, and 9 matches nothing, so both give null.
        return APPROVAL_STATES.entrySet().stream().filter(state -> state.getKey().getValue().equals(createType))
                .map(Map.Entry::getValue).findFirst().orElse(null);
    }
}
