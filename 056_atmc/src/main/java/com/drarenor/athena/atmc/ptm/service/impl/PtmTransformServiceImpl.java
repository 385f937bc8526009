/*
 * Turns PTM records into the backlog, work-item, task and panel shapes used elsewhere in atmc.
 * Data comes from PtmService remote reads, from the local ptm_backlog and project-card tables
 * through the two mappers, and from the theme map for task definitions. The work-item helpers
 * build on getPtmWorkItemRecord, and the three-argument business-unit and BPM-data forms accept
 * records the caller already fetched, which saves remote calls. Single-record lookups such as the
 * backlog detail, work-item, task and panel translations return null when the source record is
 * absent, while list methods return empty lists. Both local backlog lists end in
 * translatePtmBacklog, and project-card panels are the V2 panel from PtmProjectTransformService
 * flattened into a chain of route nodes.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import cn.hutool.core.bean.BeanUtil;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.backlog.impl.TodoBacklogQueryParentService;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.TaskPanelActivityDTO;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
import com.drarenor.athena.atmc.common.domain.task.TaskExtendDTO;
import com.drarenor.athena.atmc.common.domain.task.TaskSourceDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.task.TaskExceptionDTO;
import com.drarenor.athena.atmc.http.restful.iam.RoleService;
import com.drarenor.athena.atmc.http.restful.iam.model.RoleDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmBacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskCardItemBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.drarenor.athena.atmc.project.model.SubProjectRequestV2DTO;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.drarenor.athena.atmc.route.model.RouteDetailDTO;
import com.drarenor.athena.atmc.task.model.TaskDataSourceRespDTO;
import com.drarenor.athena.atmc.task.model.TaskDataSourcesRespDTO;
import com.drarenor.athena.atmc.task.model.TaskEngineSourcesDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelRouteDTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelSelectRouteDTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelSelectRouteV2DTO;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * PtmTransformService中由PTM记录转换的部分
 */
@Service
public class PtmTransformServiceImpl {

    /**
     * Remote PTM reads: work-item, backlog, task, project and project-card records, BPM data, and
     * the user's exception tasks.
     */
    @Autowired
    private PtmService ptmService;

    @Autowired
    private RoleService roleService;

    @Autowired
    private ThemeMapService themeMapService;

    /**
     * Local ptm_backlog table, used for backlog detail, the calendar list, and read-count and
     * favorite updates.
     */
    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    /**
     * Local project-card table, used for the last modify time, the project code in backlog detail,
     * and read-count and favorite updates.
     */
    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;

    /**
     * Tells which of a list of local backlogs PTM already reports as closed; queryBacklogList uses
     * it for the completed filter.
     */
    @Autowired
    private TodoBacklogQueryParentService todoBacklogQueryParentService;

    /**
     * Source of the V2 panel that getMainTaskEnginePanelInfo converts.
     */
    @Autowired
    private PtmProjectTransformService ptmProjectTransformService;

    /**
     * 用户的事项所属的待办id（提交时的ptmData）；PTM无此事项时为null
     */
    public Long getBacklogId(String userId, Long workItemId) {
        PtmWorkItemRecordBO workItemRecord = ptmService.getWorkItemRecord(workItemId);
        return workItemRecord == null ? null : workItemRecord.getBacklogId();
    }

    /**
     * 用户负责的项目卡最近的修改时间；调用方传入(userId, tenantId)
     */
    public LocalDateTime getProjectCardLastModifyTime(String userId, String tenantId) {
        return ptmProjectCardMapper.selectLastModifyDate(userId, tenantId);
    }

    /**
     * PTM待办的详情：atmc所存的待办，其项目卡的项目代码为任务代码；atmc未存的待办为null
     */
    public Map getBacklogDetailV2(Long backlogId, boolean onlyPublicBacklog) {
        // Matches on the backlogId column; MyBatis-Plus selectOne throws if more than one row
        // matches.
        PtmBacklog backlog = ptmBacklogMapper.selectOne(Wrappers.<PtmBacklog>lambdaQuery().eq(PtmBacklog::getBacklogId, backlogId));
        if (backlog == null) {
            return null;
        }
        // A missing card id and a card row that is not found both leave taskTmTaskId null instead
        // of failing.
        PtmProjectCard projectCard = backlog.getProjectCardId() == null ? null : ptmProjectCardMapper.selectById(backlog.getProjectCardId());
        Map<String, Object> detail = new HashMap<>();
        // id and backlogId carry the same value, so callers reading either key get the backlog id.
        detail.put("id", backlog.getBacklogId());
        detail.put("backlogId", backlog.getBacklogId());
        detail.put("name", backlog.getTaskDefName());
        detail.put("tenantId", backlog.getTenantId());
        detail.put("targetTenantId", backlog.getTargetTenantId());
        detail.put("performerId", backlog.getPerformerId());
        detail.put("performerName", backlog.getPerformerName());
        detail.put("projectCardId", backlog.getProjectCardId());
        detail.put("workItemId", backlog.getWorkItemId());
        // tmActivityId carries the task definition code, and taskTmTaskId carries the card's
        // project code.
        detail.put("tmActivityId", backlog.getTaskDefCode());
        detail.put("taskTmTaskId", projectCard == null ? null : projectCard.getProjectCode());
        detail.put("type", backlog.getType());
        detail.put("approvalState", backlog.getApprovalState());
        detail.put("startTime", backlog.getCreateTime());
        // Converted from LocalDateTime to java.sql.Timestamp; a null plan end time stays null.
        detail.put("backLogEndTime", backlog.getPlanEndTime() == null ? null : Timestamp.valueOf(backlog.getPlanEndTime()));
        // Only an explicit TRUE closed flag counts as completed; null or false map to the
        // executing state.
        detail.put("bpmActivityState", Boolean.TRUE.equals(backlog.getClosed()) ? ActivityState.COMPLETED.getCode() : ActivityState.EXECUTEING.getCode());
        return detail;
    }

    public PtmWorkItemRecordBO getPtmWorkItemRecord(Long workItemId) {
        return ptmService.getWorkItemRecord(workItemId);
    }

    /**
     * PTM事项转为BPM事项：同名字段取自PTM事项记录，activityStepId为其活动id；PTM无此事项时为null
     */
    public BpmActivityWorkitem translateWorkitemByWorkItemId(Long workItemId) {
        PtmWorkItemRecordBO workItemRecord = getPtmWorkItemRecord(workItemId);
        if (workItemRecord == null) {
            return null;
        }
        // Copies same-named properties first, then activityStepId is set from the record's
        // activity id, overriding any copied value.
        BpmActivityWorkitem workitem = BeanUtil.copyProperties(workItemRecord, BpmActivityWorkitem.class);
        workitem.setActivityStepId(workItemRecord.getActivityId());
        return workitem;
    }

    /**
     * 事项所属的待办是否为合并待办
     */
    public boolean isMerge(Long workItemId) {
        // Costs two remote calls: the work-item record for its backlog id, then the backlog
        // record.
        Long backlogId = getBacklogId(null, workItemId);
        PtmBacklogRecordDTO backlogRecord = backlogId == null ? null : ptmService.getBacklogRecord(backlogId);
        // merge is a string, and only text equal to true (case ignored) counts, so "TRUE" gives
        // true and "1" gives false. A missing record gives false.
        return backlogRecord != null && Boolean.parseBoolean(backlogRecord.getMerge());
    }

    /**
     * 非处理人以超级管理员(superadmin)身份提交待办
     */
    public Boolean submitBySuperAdmin(Long backlogId, AuthoredUser user) {
        PtmBacklogRecordDTO backlogRecord = ptmService.getBacklogRecord(backlogId);
        // A missing record, or a user who is the performer, returns false without querying roles.
        if (backlogRecord == null || Objects.equals(backlogRecord.getPerformerId(), user.getUserId())) {
            return false;
        }
        return submitBySuperAdminWithRoleList(backlogId, user, roleService.queryUserRoles(user.getUserId()));
    }

    public Boolean submitBySuperAdminWithRoleList(Long backlogId, AuthoredUser user, List<RoleDTO> roleDTOS) {
        // True only when some role id equals superadmin exactly (case-sensitive). A null or empty
        // role list gives false.
        return roleDTOS != null && roleDTOS.stream().anyMatch(role -> "superadmin".equals(role.getId()));
    }

    /**
     * 推送给客户端的任务卡：PTM待办的名称、时间、处理人与签核状态；隐藏的待办不推送
     */
    public TaskCardDTO translateBacklogForMQTT(PtmBacklog ptmBacklog) {
        // The backlog counts as hidden only when hide equals 1; null or any other value is still
        // turned into a card.
        if (ptmBacklog == null || Objects.equals(ptmBacklog.getHide(), 1)) {
            return null;
        }
        TaskCardDTO taskCard = new TaskCardDTO();
        taskCard.setBacklogId(ptmBacklog.getBacklogId());
        taskCard.setTmActivityId(ptmBacklog.getTaskDefCode());
        taskCard.setWithName(ptmBacklog.getTaskWithName());
        taskCard.setTmActivityWithName(ptmBacklog.getTaskDefWithName());
        taskCard.setName(ptmBacklog.getTaskName());
        taskCard.setTmActivityName(ptmBacklog.getTaskDefName());
        taskCard.setTenantId(ptmBacklog.getTenantId());
        taskCard.setTargetTenantId(ptmBacklog.getTargetTenantId());
        taskCard.setOwnerUserId(ptmBacklog.getPerformerId());
        // isOwner is set true unconditionally, and the owner is the backlog's performer.
        taskCard.setIsOwner(true);
        // Both startTime and createTime come from the backlog's creation time.
        taskCard.setStartTime(ptmBacklog.getCreateTime());
        taskCard.setCreateTime(ptmBacklog.getCreateTime());
        taskCard.setEndTime(ptmBacklog.getPlanEndTime());
        // Overdue only when the current time is strictly after the plan end time. An end time
        // equal to now gives false, and no plan end time never counts as overdue.
        taskCard.setOverdue(ptmBacklog.getPlanEndTime() != null && LocalDateTime.now().isAfter(ptmBacklog.getPlanEndTime()));
        String approvalState = ptmBacklog.getApprovalState();
        taskCard.setApprovalStateCode(approvalState);
        // Each flag is an exact string match on approvalState, so at most one of the four is true,
        // and a null state leaves all four false.
        taskCard.setReassign("reassign".equals(approvalState));
        taskCard.setAddTask("add-task".equals(approvalState));
        taskCard.setReexecute("reexecute".equals(approvalState));
        taskCard.setRecall("recall".equals(approvalState));
        return taskCard;
    }

    /**
     * 事项的业务单元：取自其任务记录（未给定记录时查PTM）；PTM无此事项时为null
     */
    public Map getBusinessUnitByWorkItemId(Long workItemId, PtmWorkItemRecordBO workItemRecord, PtmTaskRecordBO taskRecord) {
        // A supplied task record is used as it is. Otherwise a supplied work-item record saves the
        // first remote call, and only without either is PTM asked for the work item and then its
        // task.
        if (taskRecord == null) {
            PtmWorkItemRecordBO record = workItemRecord != null ? workItemRecord : getPtmWorkItemRecord(workItemId);
            taskRecord = record == null ? null : ptmService.getTaskRecord(record.getTaskId());
        }
        return taskRecord == null ? null : taskRecord.getBusinessUnit();
    }

    public Map getBusinessUnitByWorkItemId(Long workItemId) {
        return getBusinessUnitByWorkItemId(workItemId, null, null);
    }

    /**
     * 事项的BPM数据：PTM其活动与任务的资料(api/data/task/variables)；PTM无此事项时为null
     */
    public Map getBpmDataByWorkItemId(Long workItemId, PtmWorkItemRecordBO workItemRecord, PtmTaskRecordBO taskRecord) {
        // A supplied work-item record skips the remote lookup; the BPM data is then fetched by
        // that record's activity and task ids.
        PtmWorkItemRecordBO record = workItemRecord != null ? workItemRecord : getPtmWorkItemRecord(workItemId);
        return record == null ? null : ptmService.getBpmDataByActivityIdAndTaskId(record.getActivityId(), record.getTaskId());
    }

    public Map getBpmDataByWorkItemId(Long workItemId) {
        return getBpmDataByWorkItemId(workItemId, null, null);
    }

    /**
     * 项目卡阅读数+1
     */
    public int increaseProjectCardReadCount(Long projectCardId) {
        // This and the three updates below pass the current time along with the id, and return the
        // mapper's int result.
        return ptmProjectCardMapper.increaseReadCount(projectCardId, LocalDateTime.now());
    }

    /**
     * 待办阅读数+1
     */
    public int increaseBacklogReadCount(Long backlogId) {
        return ptmBacklogMapper.increaseReadCount(backlogId, LocalDateTime.now());
    }

    /**
     * 项目卡的重要度(favorite)
     */
    public int updateProjectCardFavorite(Long projectCardId, Integer isFavorite) {
        return ptmProjectCardMapper.updateFavorite(projectCardId, isFavorite, LocalDateTime.now());
    }

    /**
     * 待办的重要度(favorite)
     */
    public int updateBacklogFavorite(Long backlogId, Integer isFavorite) {
        return ptmBacklogMapper.updateFavorite(backlogId, isFavorite, LocalDateTime.now());
    }

    /**
     * 行事历中用户期间内的PTM待办：给定待办id时为这些待办，否则为用户在本地ptm_backlog中的待办；与期间相交，
     * completed 为 true 已结案、false 未结案、null 全部（PTM已结案的亦为结案）
     */
    public List<BacklogBO> queryBacklogList(String tenantId, List<String> userIdList, String startTime, String endTime, List<Long> backlogIds, Boolean completed) {
        // With explicit ids, rows are fetched by primary key and checked for tenant and performer
        // in the filter below. Otherwise the query itself limits by tenant and, only when the user
        // list is non-empty, by performer.
        List<PtmBacklog> backlogList = backlogIds != null ? ptmBacklogMapper.selectBatchIds(backlogIds)
                : ptmBacklogMapper.selectList(Wrappers.<PtmBacklog>lambdaQuery().eq(PtmBacklog::getTenantId, tenantId)
                .in(CollectionUtils.isNotEmpty(userIdList), PtmBacklog::getPerformerId, userIdList));
        if (CollectionUtils.isEmpty(backlogList)) {
            return Collections.emptyList();
        }
        // Asked once for the whole list, so the per-row closed test below is a set lookup and not
        // a remote call per backlog.
        Set<Long> closedIds = todoBacklogQueryParentService.selectPtmClosedBacklogIds(backlogList);
        // Times are formatted to this pattern and compared as strings. That ordering is correct
        // only because the fields are fixed-width and run from year down to second, so startTime
        // and endTime must use the same pattern.
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Keeps backlogs that overlap the window: the end (plan end, or creation time when there
        // is none) must be at or after startTime, and the creation time at or before endTime. A
        // blank bound is open. A row counts as closed when its own flag is TRUE or PTM lists it,
        // and must match completed unless completed is null.
        return backlogList.stream().filter(backlog -> Objects.equals(tenantId, backlog.getTenantId())
                        && (CollectionUtils.isEmpty(userIdList) || userIdList.contains(backlog.getPerformerId()))
                        && (StringUtils.isBlank(startTime) || format.format(Objects.requireNonNullElse(backlog.getPlanEndTime(), backlog.getCreateTime())).compareTo(startTime) >= 0)
                        && (StringUtils.isBlank(endTime) || format.format(backlog.getCreateTime()).compareTo(endTime) <= 0)
                        && (completed == null || completed == (Boolean.TRUE.equals(backlog.getClosed()) || closedIds.contains(backlog.getBacklogId()))))
                .map(backlog -> {
                    BacklogBO backlogBO = new BacklogBO();
                    backlogBO.setId(backlog.getBacklogId());
                    backlogBO.setTenantId(backlog.getTenantId());
                    // Both ownerUserId and performerId take the backlog's performer.
                    backlogBO.setOwnerUserId(backlog.getPerformerId());
                    backlogBO.setPerformerId(backlog.getPerformerId());
                    backlogBO.setPerformerName(backlog.getPerformerName());
                    backlogBO.setTmActivityId(backlog.getTaskDefCode());
                    backlogBO.setStartTime(backlog.getCreateTime());
                    backlogBO.setEndTime(backlog.getPlanEndTime());
                    return backlogBO;
                }).collect(Collectors.toList());
    }

    /**
     * 项目卡面板的异常信息：当前用户在PTM的异常任务中属于该项目卡（及任务编码）的，按阶段
     */
    public List<TaskExceptionDTO> getTaskException(long projectCardId, String taskCode) {
        // The user comes from the auth context bound to this thread.
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        // PTM returns the user's exception tasks grouped by phase, looked up by tenant sid and
        // user id.
        List<TaskExceptionDTO> exceptions = ptmService.getExceptionTaskInfo(user.getTenantSid(), user.getUserId());
        if (exceptions == null || exceptions.isEmpty()) {
            return Collections.emptyList();
        }
        // Task ids across all phases, deduplicated, so the task records are fetched in one call.
        List<Long> taskIds = exceptions.stream().flatMap(phase -> phase.getTasks().stream()).map(TaskExceptionDTO.TaskExceptionData::getTaskId)
                .distinct().collect(Collectors.toList());
        // Keeps tasks on this project card and, when taskCode is given, with that definition code;
        // a blank taskCode matches any code.
        Set<Long> cardTaskIds = ptmService.getTaskRecordByTaskIds(taskIds).stream()
                .filter(task -> Objects.equals(task.getProjectCardId(), projectCardId) && (StringUtils.isBlank(taskCode) || taskCode.equals(task.getTaskDefCode())))
                .map(PtmTaskRecordBO::getId).collect(Collectors.toSet());
        // Rebuilds each phase with only the matching tasks and drops phases left empty; the phase
        // order from PTM is kept.
        return exceptions.stream().map(phase -> new TaskExceptionDTO(phase.getPhaseName(), phase.getTasks().stream()
                        .filter(task -> cardTaskIds.contains(task.getTaskId())).collect(Collectors.toList())))
                .filter(phase -> !phase.getTasks().isEmpty()).collect(Collectors.toList());
    }

    /**
     * 项目卡下各项目的数据来源（项目id -> 来源ids）；无来源的项目不列出
     */
    public Map<Long, TaskEngineSourcesDTO> getSourcesByMainTaskId(Long projectCardId) {
        // LinkedHashMap keeps the projects in the order PTM returned them.
        Map<Long, TaskEngineSourcesDTO> sources = new LinkedHashMap<>();
        for (PtmProjectRecordBO project : getSourcedProjects(projectCardId, null)) {
            TaskEngineSourcesDTO projectSources = new TaskEngineSourcesDTO();
            projectSources.setStartTime(project.getCreateTime());
            projectSources.setSources(TaskSourceDTO.builder().sourceIds(getSourceIds(project)).build());
            sources.put(project.getId(), projectSources);
        }
        return sources;
    }

    /**
     * 项目卡下（模版项目编号的）各项目的数据来源，带其模版项目定义的来源详情动作
     */
    public TaskDataSourcesRespDTO getSourcesByMainTaskIdV2(SubProjectRequestV2DTO param) {
        TaskDataSourcesRespDTO resp = new TaskDataSourcesRespDTO();
        // Caches each project definition's source-detail action so that themeMapService.getTask
        // runs once per code, and the same map goes into the response. computeIfAbsent does not
        // store a null result, so a code without an action is fetched again for each project and
        // is left out of the returned map.
        Map<String, Map<String, Object>> sourceDetailActions = new HashMap<>();
        resp.setDataSourcesList(getSourcedProjects(param.getProjectCardId(), param.getTmProjectCode()).stream().map(project -> {
            TaskDataSourceRespDTO source = new TaskDataSourceRespDTO();
            source.setCardId(project.getProjectCardId());
            source.setProjectId(project.getId());
            source.setProjectName(project.getProjectName());
            source.setTmTaskId(project.getProjectDefCode());
            source.setStartTime(project.getCreateTime());
            source.setSourceIds(getSourceIds(project));
            // businessUnit is stored as JSON text; blank text gives null rather than an empty map.
            source.setBusinessUnit(StringUtils.isBlank(project.getBusinessUnit()) ? null : JsonUtils.jsonToObject(project.getBusinessUnit(), Map.class));
            source.setSourceDetailAction(sourceDetailActions.computeIfAbsent(project.getProjectDefCode(), code -> {
                TmTaskDefineResponseDTO define = themeMapService.getTask(code);
                // The definition's action is turned into text and parsed back as a Map.
                return define == null || define.getSourceDetailAction() == null ? null : JsonUtils.jsonToObject(define.getSourceDetailAction().toString(), Map.class);
            }));
            return source;
        }).collect(Collectors.toList()));
        resp.setSourceDetailAction(sourceDetailActions);
        return resp;
    }

    private List<PtmProjectRecordBO> getSourcedProjects(Long projectCardId, String projectDefCode) {
        Map<String, Object> condition = new HashMap<>();
        condition.put("projectCardId", projectCardId);
        // The definition code narrows the PTM query only when it is not blank.
        if (StringUtils.isNotBlank(projectDefCode)) {
            condition.put("projectDefCode", projectDefCode);
        }
        List<PtmProjectRecordBO> projects = ptmService.getProjectByCondition(condition);
        // A null result from PTM becomes an empty list. Projects with blank sourceIds are dropped,
        // so getSourceIds, whose only callers use this list, never splits blank text.
        return projects == null ? Collections.emptyList()
                : projects.stream().filter(project -> StringUtils.isNotBlank(project.getSourceIds())).collect(Collectors.toList());
    }

    private Set<String> getSourceIds(PtmProjectRecordBO project) {
        // Splits the comma list into a set, so duplicates collapse and order is lost. Pieces are
        // not trimmed, so "a, b" gives "a" and " b".
        return Arrays.stream(project.getSourceIds().split(",")).collect(Collectors.toSet());
    }

    /**
     * PTM项目（或项目卡）转为任务：id为项目id时取其项目卡；任务取自项目卡，重要与加急取自项目；项目卡不存在时为null
     */
    public Task translateProjectOrProjectCard(Long id) {
        // The id is tried first as a project; when PTM has no such project, the same id is used as
        // a project-card id.
        PtmProjectRecordBO projectRecord = ptmService.getProjectRecord(id);
        PtmProjectCardRecordDTO projectCardRecord = ptmService.getProjectCardRecord(projectRecord == null ? id : projectRecord.getProjectCardId());
        if (projectCardRecord == null) {
            return null;
        }
        // id and mainTaskId both take the card id. importance is 1 only for an explicit TRUE on
        // the project, and emergency falls back to 0 when there is no project or no value.
        return Task.builder()
                .id(projectCardRecord.getId())
                .mainTaskId(projectCardRecord.getId())
                .name(projectCardRecord.getProjectName())
                .startTime(projectCardRecord.getStartTime())
                .endTime(projectCardRecord.getEndTime())
                .personInCharge(projectCardRecord.getPersonInCharge())
                .personInChargeName(projectCardRecord.getPersonInChargeName())
                .tmTaskId(projectCardRecord.getProjectDefCode())
                .targetName(projectCardRecord.getTargetName())
                .tenantId(projectCardRecord.getTenantId())
                .importance(projectRecord != null && Boolean.TRUE.equals(projectRecord.getImportance()) ? 1 : 0)
                .emergency(projectRecord == null || projectRecord.getEmergency() == null ? 0 : projectRecord.getEmergency())
                .build();
    }

    /**
     * 项目卡的看板：V2看板(PtmProjectTransformService)的任务与路线，路线节点为各阶段的任务块，依次相连
     */
    public TaskPanelDTO getMainTaskEnginePanelInfo(Long projectId, AuthoredUser authoredUser) {
        TaskPanelV2DTO panelV2 = ptmProjectTransformService.getTaskEnginePanelInfo(projectId, authoredUser);
        if (panelV2 == null) {
            return null;
        }
        TaskPanelSelectRouteV2DTO selectRouteV2 = panelV2.getRoute().getSelectRoute();
        List<RouteDetailDTO> activities = new ArrayList<>();
        String pass = null;
        // Flattens the task blocks of all phases, in phase order, into one sequence of route
        // nodes.
        for (TaskPanelActivityDTO block : selectRouteV2.getActivities().stream().flatMap(phase -> phase.getTaskCodes().stream()).collect(Collectors.toList())) {
            // Each node's parent is the previous node's id, and the first node has none.
            String parent = pass == null ? null : activities.get(activities.size() - 1).getId();
            // pass accumulates the ids so far, comma-joined. Blocks A, B and C give pass A, then
            // A,B, then A,B,C, with parents null, A and B.
            pass = pass == null ? block.getId() : pass + "," + block.getId();
            // overdue and exception become false unless the block holds TRUE; the other fields are
            // copied as they are.
            activities.add(RouteDetailDTO.builder().id(block.getId()).name(block.getName()).parent(parent).pass(pass).state(block.getState())
                    .finishedCount(block.getFinishedCount()).overdueFinishedCount(block.getOverdueFinishedCount())
                    .overdue(Boolean.TRUE.equals(block.getOverdue())).exception(Boolean.TRUE.equals(block.getException()))
                    .actionDefined(block.getActionDefined()).executeType(block.getExecuteType()).tmMilestone(block.getTmMilestone()).build());
        }
        TaskPanelSelectRouteDTO selectRoute = new TaskPanelSelectRouteDTO();
        selectRoute.setRouteId(selectRouteV2.getRouteId());
        selectRoute.setRouteName(selectRouteV2.getRouteName());
        selectRoute.setTaskId(selectRouteV2.getTaskId());
        selectRoute.setActivities(activities);
        TaskPanelRouteDTO route = new TaskPanelRouteDTO();
        route.setRouteNum(panelV2.getRoute().getRouteNum());
        route.setSelectRoute(selectRoute);
        TaskPanelDTO panel = new TaskPanelDTO();
        // The cast needs the V2 task to be a TaskExtendDTO at run time; any other type throws
        // ClassCastException.
        panel.setTask((TaskExtendDTO) panelV2.getTask());
        panel.setRoute(route);
        return panel;
    }

    /**
     * 项目卡在所给路线下的看板（调用方传项目卡id、路线id）：项目卡的看板，所选路线为所给路线
     */
    public TaskPanelDTO getTaskEnginePanelInfo(Long projectCardId, Long routeId, AuthoredUser authoredUser) {
        TaskPanelDTO panel = getMainTaskEnginePanelInfo(projectCardId, authoredUser);
        if (panel != null) {
            // Only the route id is replaced. The route name, task id and nodes still come from the
            // route the V2 panel selected.
            panel.getRoute().getSelectRoute().setRouteId(routeId);
        }
        return panel;
    }

    /**
     * 移动端部门待办分组中PTM的待办卡
     */
    public List<BacklogBO> dealBacklogList(List<PtmTaskCardItemBO> bpmObjectItemList) {
        // A null input gives a new, mutable empty list; each item goes through the shared
        // translation, and then the definition fields below are added.
        return bpmObjectItemList == null ? new ArrayList<>() : bpmObjectItemList.stream().map(item -> {
            BacklogBO backlogBO = translatePtmBacklog(item, item.getBacklogId(), item.getTaskName(), item.getTaskDefCode(), item.getTaskDefName(),
                    item.getCreateTime(), item.getPlanEndTime());
            // tmTaskId takes the project definition code, and pattern and category come from the
            // task definition.
            backlogBO.setTmTaskId(item.getProjectDefCode());
            backlogBO.setTmPattern(item.getTaskDefPattern());
            backlogBO.setTmCategory(item.getTaskDefCategory());
            return backlogBO;
        }).collect(Collectors.toList());
    }

    /**
     * 逾期待办（本地ptm_backlog）转为待办，带原待办id
     */
    public List<BacklogBO> dealOverdueBacklog(List<PtmBacklogBO> backlogList) {
        return backlogList == null ? new ArrayList<>() : backlogList.stream().map(backlog -> {
            BacklogBO backlogBO = translateLocalBacklog(backlog);
            // overdueWorkitemId is filled from the overdue backlog id.
            backlogBO.setOverdueWorkitemId(backlog.getOverdueBacklogId());
            return backlogBO;
        }).collect(Collectors.toList());
    }

    /**
     * 例外待办（本地ptm_backlog）转为待办
     */
    public List<BacklogBO> dealExceptionData(List<PtmBacklogBO> backlogList) {
        // A null input gives a new, mutable empty list.
        return backlogList == null ? new ArrayList<>() : backlogList.stream().map(this::translateLocalBacklog).collect(Collectors.toList());
    }

    /**
     * Shared mapping for local backlog rows, used by both the overdue and the exception lists.
     */
    private BacklogBO translateLocalBacklog(PtmBacklogBO backlog) {
        return translatePtmBacklog(backlog, backlog.getBacklogId(), backlog.getTaskName(), backlog.getTaskDefCode(), backlog.getTaskDefName(),
                backlog.getCreateTime(), backlog.getPlanEndTime());
    }

    /**
     * PTM待办转为待办：同名字段（工作项、租户、执行人等）取自PTM待办，dataFrom为PTM
     */
    private BacklogBO translatePtmBacklog(Object ptmBacklog, Long id, String name, String tmActivityId, String tmActivityName,
                                          LocalDateTime startTime, LocalDateTime endTime) {
        // Same-named properties are copied first, so the explicit values set next win. For
        // example, id becomes the passed backlog id whatever id the source carried.
        BacklogBO backlogBO = BeanUtil.copyProperties(ptmBacklog, BacklogBO.class);
        backlogBO.setId(id);
        backlogBO.setName(name);
        backlogBO.setTmActivityId(tmActivityId);
        backlogBO.setTmActivityName(tmActivityName);
        backlogBO.setStartTime(startTime);
        backlogBO.setEndTime(endTime);
        backlogBO.setDataFrom("PTM");
        return backlogBO;
    }
}
