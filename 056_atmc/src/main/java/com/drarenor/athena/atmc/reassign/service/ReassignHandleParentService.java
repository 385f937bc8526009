/*
 * Reassigns backlog tasks and project cards to a new performer, and supplies the helpers that
 * subclasses use around a reassignment. reassign takes a distributed submit lock and then hands
 * off to the subclass's reassignProject or reassignTask. batchReassign runs reassign once per item
 * and reports the failures in one message. Candidate users come from theme-map assign configs and
 * are intersected across the selected items. They are then enriched with EOC department and
 * employee data and filtered by active status and by app access. Other helpers publish group MQ
 * events, delete pinning rows, run app actions through ATDM, write system variables into bpmData
 * and read the latest reassign trace.
 */
package com.drarenor.athena.atmc.reassign.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.constant.EventFlowMqTypeEnum;
import com.drarenor.athena.atmc.dao.ReassignTraceMapper;
import com.drarenor.athena.atmc.event.EventFlowBacklogGroupDTO;
import com.drarenor.athena.atmc.event.EventFlowProjectCardGroupDTO;
import com.drarenor.athena.atmc.event.service.EventSendService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.action.SubmitAction;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.http.restful.cac.CacService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDeptDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.ReassignTrace;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAssignConfigDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.TaskPinningUserMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.TaskPinningUser;
import com.drarenor.athena.atmc.message.service.ReassignMessageService;
import com.drarenor.athena.atmc.proxy.eoc.EocFacadeService;
import com.drarenor.athena.atmc.reassign.model.BatchReassignRequestDTO;
import com.drarenor.athena.atmc.reassign.model.BatchUserRequestDTO;
import com.drarenor.athena.atmc.reassign.model.ExecuteActionDTO;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import com.drarenor.athena.atmc.reassign.model.ReassignRequestDTO;
import com.drarenor.athena.atmc.util.DistributeSubmitLocker;
import com.drarenor.athena.atmc.util.model.DistributeSubmitLockerDTO;
import com.github.pagehelper.util.StringUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.HttpServerErrorException;

@Slf4j
public abstract class ReassignHandleParentService {

    @Autowired
    private TaskPinningUserMapper taskPinningUserMapper;

    @Autowired
    private EventSendService eventSendService;

    @Autowired
    private AtdmService atdmService;

    /**
     * Public, and passed with the project-card mapper and the Redis lock registry into
     * DistributeSubmitLocker in reassign.
     */
    @Autowired
    public PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    public PtmProjectCardMapper ptmProjectCardMapper;

    @Autowired
    private RedisLockRegistry redisLockRegistry;

    @Autowired
    public BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    public PtmService ptmService;

    @Autowired
    public ReassignTraceMapper reassignTraceMapper;

    @Autowired
    private EocService eocService;

    @Autowired
    private EocFacadeService eocFacadeService;

    @Autowired
    public ThemeMapService themeMapService;

    @Autowired
    private CacService cacService;

    @Autowired
    private ReassignMessageService reassignMessageService;

    /**
     * 移除参与任务人通知信息
     */
    public void deleteSharedProject(Long id, String newPerformerId, String tenantId) {
        // All three keys are required. A blank tenant, a null id or an empty performer raises
        // PROJECT_CARD_MESSAGE1 before anything is deleted.
        if (StringUtils.isBlank(tenantId) || id == null || StringUtil.isEmpty(newPerformerId)) {
            throw ErrorCodeEnum.PROJECT_CARD_MESSAGE1.getBusinessException();
        }
        // The three conditions are combined with AND, so only the pinning rows of this user on
        // this main task in this tenant are deleted. Matching zero rows is not an error.
        QueryWrapper<TaskPinningUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda()
                .eq(TaskPinningUser::getMainTaskId, id)
                .eq(TaskPinningUser::getPinningUserId, newPerformerId)
                .eq(TaskPinningUser::getTenantId, tenantId);
        taskPinningUserMapper.delete(queryWrapper);
    }

    /**
     * 轉派成功发送计划群组信息
     */
    public void sendProjectGroupMq(AuthoredUser user, Task task, ReassignTrace trace) {
        // Matching properties are copied from the task. The event is then marked as a flow-project
        // ADD by the acting user, with the new performer as its only related user.
        EventFlowProjectCardGroupDTO model = new EventFlowProjectCardGroupDTO();
        BeanUtils.copyProperties(task, model);
        model.setType(EventFlowMqTypeEnum.flowProject);
        model.setOperation(PtmMqOperation.ADD);
        model.setFlowUser(user);
        model.setRelatedUsers(Collections.singletonList(trace.getNewPerformerId()));
        // A send or serialization failure is logged and swallowed, so it never fails the caller.
        // sendBacklogGroupMq, by contrast, lets such errors propagate.
        try {
            eventSendService.sendEventMqMessage(JsonUtils.objectToString(model));
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
        }
    }

    /**
     * 代办动作触发
     *
     * @param actionList 触发动作
     */
    public void executeReassignActions(List<SubmitAction> actionList) {
        // A null or empty list runs nothing.
        if (CollectionUtils.isEmpty(actionList)) {
            return;
        }
        // Actions run one by one in list order, each submitted with an empty data map.
        for (SubmitAction action : actionList) {
            try{
                SubmitActionDTO submitAction = new SubmitActionDTO();
                submitAction.setAction(action);
                submitAction.setData(new HashMap<>());
                atdmService.executeTask(submitAction);
            } catch (HttpServerErrorException ex) {
                log.warn("[executeReassignActions] {}, e:{}", action, ex);
                // A blocking action stops the loop, and the actions after it never run.
                if (BooleanUtils.isTrue(action.getNeedBlock())){
                    BusinessException bizEx;
                    try {
                        // The error body is read as a BusinessException. A body that cannot be
                        // parsed gives the generic REASSIGN_FAIL_INVOKE_APP error.
                        bizEx = JsonUtils.jsonToObject(ex.getResponseBodyAsString(), BusinessException.class);
                    } catch (Exception exception) {
                        throw ErrorCodeEnum.REASSIGN_FAIL_INVOKE_APP.getBusinessException();
                    }
                    // The application's own message is passed on only when errorInstructors has
                    // source "application" and the message is non-blank. For example, a body with
                    // source "application" and errorMessage "stock locked" yields
                    // REASSIGN_FAIL_INVOKE_APP carrying "stock locked".
                    if (null != bizEx && MapUtils.isNotEmpty(bizEx.getErrorInstructors())
                            && "application".equals(bizEx.getErrorInstructors().get("source"))
                            && null != bizEx.getErrorMessage()
                            && StringUtils.isNotBlank(bizEx.getErrorMessage().toString())) {
                        throw ErrorCodeEnum.REASSIGN_FAIL_INVOKE_APP.getBusinessException(bizEx.getErrorMessage().toString());
                    } else {
                        throw ErrorCodeEnum.REASSIGN_FAIL_INVOKE_APP.getBusinessException();
                    }
                }

            }

        }
    }



    /**
     * 转派成功发送待办群组信息
     */
    public void sendBacklogGroupMq(AuthoredUser user, BpmActivity activity, ReassignTrace trace) {

        // Targets the activity's database row and asks for a team to be created. The single
        // workitem carries only the new performer's id.
        EventFlowBacklogGroupDTO model = new EventFlowBacklogGroupDTO();
        model.setBpmActivitySqlId(activity.getId());
        model.setNeedCreateTeam(true);
        model.setWorkitemList(Collections.singletonList(BpmActivityWorkitem
                .builder()
                .performerId(trace.getNewPerformerId())
                .build()
        ));

        model.setType(EventFlowMqTypeEnum.flowBacklog);
        model.setFlowUser(user);
        model.setOperation(PtmMqOperation.ADD);
        // Not wrapped in try/catch, so serialization or send errors reach the caller.
        eventSendService.sendEventMqMessage(JsonUtils.objectToString(model));
    }

    /**
     * Type 0 gathers project actions, types 1 and 2 gather task actions, and any other type runs
     * nothing. Every exception is logged and dropped, except a BusinessException with the
     * REASSIGN_FAIL_INVOKE_APP code. In practice only a failed blocking action aborts the caller.
     */
    public void executeActions(ExecuteActionDTO executeActionDTO) {
        List<SubmitAction> actionList = Lists.newArrayList();
        try {
            switch (executeActionDTO.getExecuteType()) {
                case 0:
                    actionList = this.executeProject(executeActionDTO);
                    break;
                case 1:
                case 2:
                    actionList = this.executeTask(executeActionDTO);
                    break;
                default:
                    break;
            }
            // The base executeProject and executeTask return null, which executeReassignActions
            // treats as an empty list, so subclasses must override them for any action to run.
            this.executeReassignActions(actionList);
        } catch (Exception e) {
            log.warn("{},通知应用操作失败:{}", executeActionDTO.getBacklogId(), e);
            if (e instanceof BusinessException) {
                BusinessException be = (BusinessException) e;
                if (ErrorCodeEnum.REASSIGN_FAIL_INVOKE_APP.getErrCode().equals(be.getErrorCode())) {
                    throw e;
                }
            }
        }
    }

    /**
     * The default returns null, so no project actions run unless a subclass overrides this.
     */
    public List<SubmitAction> executeProject(ExecuteActionDTO executeActionDTO) {
        return null;
    }

    public List<SubmitAction> executeTask(ExecuteActionDTO executeActionDTO) {
        return null;
    }

    /**
     * 判断转派配置是否包含有效动作
     *
     * @param assignConfig 主题地图的转派配置
     */
    protected boolean isValidAssignAction(TmAssignConfigDTO assignConfig) {
        // True only when the config, its action and a non-blank action type are all present.
        return null != assignConfig && null != assignConfig.getAction() && StringUtils.isNotBlank(assignConfig.getAction().getType());

    }

    /**
     * rollbackFor = Exception.class also rolls back on checked exceptions. The category is
     * compared case-insensitively to choose the project or backlog locking mode. The lock is keyed
     * by the request id, with submitId and type 1. The real work runs inside the tryLockSubmit
     * callback, so it happens only as DistributeSubmitLocker allows.
     */
    @Transactional(rollbackFor = Exception.class)
    public void reassign(ReassignRequestDTO data, AuthoredUser user) {
        boolean isProject = false;
        // getCategory must be non-null, otherwise toString throws before any lock is taken.
        if (StringUtils.equalsIgnoreCase(data.getCategory().toString(), ReassignCategory.PROJECT.toString())) {
            isProject = true;
        }
        DistributeSubmitLockerDTO distributeSubmitLockerDTO = DistributeSubmitLockerDTO.builder()
                .submitId(data.getSubmitId())
                .lockId(data.getId())
                .ptmBacklogMapper(ptmBacklogMapper)
                .ptmProjectCardMapper(ptmProjectCardMapper)
                .redisLockRegistry(redisLockRegistry)
                .isProject(isProject)
                .type(1)
                .build();
        DistributeSubmitLocker.tryLockSubmit(distributeSubmitLockerDTO, () -> {

            // Dispatch uses an exact, case-sensitive match, so any other category value goes to
            // reassignTask.
            if (StringUtils.equals(data.getCategory().toString(), ReassignCategory.PROJECT.toString())) {
                reassignProject(data, user);
            } else {
                reassignTask(data, user);
            }

        }, null);
    }

    /**
     * Runs while holding the submit lock and inside reassign's transaction.
     */
    public abstract void reassignProject(ReassignRequestDTO data, AuthoredUser user);

    public abstract void reassignTask(ReassignRequestDTO data, AuthoredUser user);

    /**
     * A null request or an empty idList returns at once and sends no message. The category,
     * comment, new performer and new department are shared by all items; only id and submitId
     * differ per item.
     */
    public Map batchReassign(BatchReassignRequestDTO data, AuthoredUser user) {
        if (data == null) return Collections.emptyMap();
        if (CollectionUtils.isEmpty(data.getIdList())) return Collections.emptyMap();
        List<Map> errorList = new ArrayList<>();
        for (BatchReassignRequestDTO.BatchReassignRequestDataDTO reassignRequestDataDTO : data.getIdList()) {
            ReassignRequestDTO dto = ReassignRequestDTO.builder()
                    .id(reassignRequestDataDTO.getId())
                    .submitId(reassignRequestDataDTO.getSubmitId())
                    .category(data.getCategory())
                    .comment(data.getComment())
                    .newPerformerId(data.getNewPerformerId())
                    .newDeptId(data.getNewDeptId())
                    .build();
            try {
                // Called through the bean's proxy, so each reassign runs in its own transaction and a
                // failed one rolls back its writes.
                SpringUtil.getBean(getClass()).reassign(dto, user);
            } catch (Exception e) {
                log.warn("reassign exception:{}", e);
                // Exceptions that are not BusinessExceptions are reported as
                // REASSIGN_FAIL_INVOKE_PTM, so every entry in errorList holds a BusinessException.
                BusinessException be;
                if (e instanceof BusinessException) {
                    be = (BusinessException) e;
                } else {
                    be = ErrorCodeEnum.REASSIGN_FAIL_INVOKE_PTM.getBusinessException();
                }
                Map errorMap = new HashMap();
                errorMap.put("reassignDto", dto);
                errorMap.put("exception", be);
                errorList.add(errorMap);
            }
        }
        // Called once with the whole error list, even when it is empty. The result is always an
        // empty map, so failures reach the user only through this message.
        reassignMessageService.sendReassignExceptionMessage(errorList,user);
        return Collections.emptyMap();
    }

    /**
     * Returns the users who can be assigned for every selected item. A null request or an empty
     * list throws IllegalArgumentException, and a null category throws on toString.
     */
    public List<TmUserResponseDto> getBatchReassignUsers(BatchUserRequestDTO data, AuthoredUser user) {
        List<TmUserResponseDto> result = new ArrayList<>();
        if (data == null) {
            throw new IllegalArgumentException("getBatchReassignUsers data");
        }
        if (CollectionUtils.isEmpty(data.getList())) {
            throw new IllegalArgumentException("getBatchReassignUsers data.list");
        }

        // Project rows are reduced to distinct tmTaskId values. For example, rows with tmTaskId A,
        // A and B give [A, B].
        if (StringUtils.equalsIgnoreCase(data.getCategory().toString(), ReassignCategory.PROJECT.toString())) {
            List<String> projectCodes = new ArrayList<>();
            for (Map map : data.getList()) {
                if (!projectCodes.contains(MapUtils.getString(map, "tmTaskId"))) {
                    projectCodes.add(MapUtils.getString(map, "tmTaskId"));
                }
            }
            result = getBatchProjectReassignUserList(projectCodes, user.getUserId());
        } else {
            // Task rows become taskCode/activityCode maps, and duplicates are removed by map
            // equality.
            List<Map> taskCodes = new ArrayList<>();
            for (Map map : data.getList()) {
                Map m = new HashMap();
                m.put("taskCode", MapUtils.getString(map, "tmTaskId"));
                m.put("activityCode", MapUtils.getString(map, "tmActivityId"));
                if (!taskCodes.contains(m)) {
                    taskCodes.add(m);
                }
            }
            result = getBatchTaskReassignUserList(taskCodes, user.getUserId());
        }
        // The intersected candidates are then enriched with department data and filtered by status
        // and app.
        result = processUserList(data.getAppCode(), result);
        return result;
    }
    /**
     * The first definition seeds the list, and each later one keeps only users whose userId it
     * also contains. Any definition with no users, or an intersection that becomes empty, returns
     * an empty list at once. For example, {u1,u2,u3} then {u2,u3,u4} gives {u2,u3}, and a third
     * definition {u4} ends with an empty list.
     */
    private List<TmUserResponseDto> getBatchTaskReassignUserList(List<Map> activities, String performerId) {
        if (CollectionUtils.isEmpty(activities)) {
            return new ArrayList<>();
        }
        List<TmActivityResponseDTO> defineList = themeMapService.getBatchActivityAssigns(activities);
        if (CollectionUtils.isEmpty(defineList)) {
            return new ArrayList<>();
        }
        List<TmUserResponseDto> list = new ArrayList<>();
        for (TmActivityResponseDTO define : defineList) {
            // No person in charge is passed to the EOC query. The caller's id is removed from the
            // candidates.
            List<TmUserResponseDto> users = getReassignUserByKmDefine(define.getAssignConfig(), "", performerId);
            if (CollectionUtils.isEmpty(users)) {
                return new ArrayList<>();
            }
            if (CollectionUtils.isEmpty(list)) {
                list.addAll(users);
            } else {
                // Loops over a copy, so removing from list does not disturb the iteration.
                for (TmUserResponseDto u : list.stream().collect(Collectors.toList())) {
                    if (users.stream().filter(x -> Objects.equals(x.getUserId(), u.getUserId())).count() == 0) {
                        list.remove(u);
                    }
                }
            }
            if (CollectionUtils.isEmpty(list)) {
                return new ArrayList<>();
            }
        }
        return list;

    }

    /**
     * Same intersection as for tasks. Here the caller's id serves both as the person in charge in
     * the EOC query and as the user excluded.
     */
    private List<TmUserResponseDto> getBatchProjectReassignUserList(List<String> projectCodes, String personInCharge) {
        if (CollectionUtils.isEmpty(projectCodes)) {
            return new ArrayList<>();
        }
        List<TmTaskDefineResponseDTO> defineList = themeMapService.getBatchTaskAssigns(projectCodes);

        if (CollectionUtils.isEmpty(defineList)) {
            return new ArrayList<>();
        }
        List<TmUserResponseDto> list = new ArrayList<>();
        for (TmTaskDefineResponseDTO define : defineList) {
            List<TmUserResponseDto> users = getReassignUserByKmDefine(define.getAssignConfig(), personInCharge, personInCharge);
            if (CollectionUtils.isEmpty(users)) {
                return new ArrayList<>();
            }
            if (CollectionUtils.isEmpty(list)) {
                list.addAll(users);
            } else {
                for (TmUserResponseDto u : list.stream().collect(Collectors.toList())) {

                    if (users.stream().filter(x -> Objects.equals(x.getUserId(), u.getUserId())).count() == 0) {
                        list.remove(u);
                    }
                }
            }
            if (CollectionUtils.isEmpty(list)) {
                return new ArrayList<>();
            }
        }
        return list;
    }


    /**
     * A null config, or assignAble explicitly false, returns null; a null assignAble counts as
     * allowed. Configured identities are resolved through the EOC facade; with none, every tenant
     * user becomes a candidate. Returns null when no users remain, which both batch callers read
     * as "nothing assignable".
     */
    private List<TmUserResponseDto> getReassignUserByKmDefine(TmAssignConfigDTO assignConfig, String personInCharge, String currentPerson) {
        if (assignConfig == null || Objects.equals(assignConfig.getAssignAble(), false)) {
            return null;
        }
        List<TmUserResponseDto> users = null;
        if (assignConfig.getAssignTo() != null && CollectionUtils.isNotEmpty(assignConfig.getAssignTo().getIdentities())) {
            users = eocFacadeService.query(assignConfig.getAssignTo(), personInCharge,null, null);
        }else {
            users = new ArrayList<>();
            List<EocTenantAllUserDTO.EocUserDTO> list = eocService.getAllUserByTenant();
            for (EocTenantAllUserDTO.EocUserDTO eocUserDTO : list) {
                TmUserResponseDto tempUser = new TmUserResponseDto();
                tempUser.setDeptId(eocUserDTO.getDeptId());
                tempUser.setDeptName(eocUserDTO.getDeptName());
                tempUser.setEmpId(eocUserDTO.getId());
                tempUser.setEmpName(eocUserDTO.getName());
                tempUser.setUserId(eocUserDTO.getUserId());
                tempUser.setUserName(eocUserDTO.getUserName());
                tempUser.setStatus(eocUserDTO.getStatus());
                users.add(tempUser);
            }
        }
        // Only the first entry matching the current person is removed. The break leaves the
        // for-each right after the removal, because continuing over the changed list would throw
        // ConcurrentModificationException.
        if (CollectionUtils.isNotEmpty(users)) {
            // 去除当前人员
            for (TmUserResponseDto tmUserResponseDto : users) {
                if (Objects.equals(tmUserResponseDto.getUserId(), currentPerson)) {
                    users.remove(tmUserResponseDto);
                    break;
                }
            }
            return users;
        } else {
            return null;
        }
    }

    /**
     * Changes activityData in place. Each task map that has a bpmData key gets a new map of the
     * non-blank ids under ATMC_GLOBAL_VARIABLE, replacing any earlier value. Tasks without bpmData
     * are left as they are. For example, with only reassignNewUserId "u9" set, the map is
     * {SYSTEM_REASSIGN_NEW_USER_ID: u9}.
     */
    public void setSystemVariable(Map activityData, String reassignNewUserId, String reassignNewDeptId, String oldPerformerId, String oldPersonInChargeId) {
        if (activityData == null || !activityData.containsKey("tasks")) return;
        List<Map> tasks = (List<Map>) activityData.get("tasks");
        if (CollectionUtils.isEmpty(tasks)) return;
        tasks.forEach(t -> {
            if (t.containsKey("bpmData")) {
                Map atmcMap = new HashMap();
                if (StringUtils.isNotBlank(oldPersonInChargeId))
                    atmcMap.put("SYSTEM_PERSONINCHARGE_USER_ID", oldPersonInChargeId);
                if (StringUtils.isNotBlank(oldPerformerId))
                    atmcMap.put("SYSTEM_PERFORMER_USER_ID", oldPerformerId);
                if (StringUtils.isNotBlank(reassignNewUserId))
                    atmcMap.put("SYSTEM_REASSIGN_NEW_USER_ID", reassignNewUserId);
                if (StringUtils.isNotBlank(reassignNewDeptId))
                    atmcMap.put("SYSTEM_REASSIGN_NEW_DEPT_ID", reassignNewDeptId);
                Map data = (Map) t.get("bpmData");
                data.put("ATMC_GLOBAL_VARIABLE", atmcMap);

            }
        });


    }

    /**
     * Each user gets one copy for every department whose employee id matches the user's empId,
     * taking that department and the employee's status. An employee in two departments therefore
     * appears twice. Users with no match are kept as they are. When EOC returns no departments,
     * the result is an empty list, because filterList starts empty.
     */
    public List<TmUserResponseDto> processUserList(String appCode, List<TmUserResponseDto> users) {
        if (CollectionUtils.isEmpty(users)) {
            return users;
        }
        List<TmUserResponseDto> result = new ArrayList<>();
        List<TmUserResponseDto> filterList = new ArrayList<>();
        List<EocDeptDTO.Dept> deptList = eocService.queryAllDeptAndEmployee();
        if (CollectionUtils.isNotEmpty(deptList)) {
            users.forEach(u -> {
                deptList.forEach(d -> {
                    if (CollectionUtils.isNotEmpty(d.getEmps())) {
                        d.getEmps().forEach(e -> {
                            if (Objects.equals(e.getId(), u.getEmpId())) {
                                TmUserResponseDto tempUser = new TmUserResponseDto();
                                tempUser.setDeptId(d.getId());
                                tempUser.setDeptName(d.getName());
                                tempUser.setEmpId(e.getId());
                                tempUser.setEmpName(e.getName());
                                tempUser.setUserId(u.getUserId());
                                tempUser.setUserName(u.getUserName());
                                tempUser.setStatus(e.getStatus());
                                result.add(tempUser);
                            }
                        });
                    }
                });
                // The userId is looked up across the whole result, so an unmatched user is
                // appended unchanged exactly once.
                if (result.stream().filter(x -> Objects.equals(u.getUserId(), x.getUserId())).count() == 0) {
                    result.add(u);
                }
            });
            // Users whose status is null or false are dropped, including unmatched users whose own
            // status is not true.
            filterList = result.stream().filter((user) -> BooleanUtils.isTrue(user.getStatus())).collect(Collectors.toList());
            filterList = filterAppUser(appCode, filterList);
        }
        return filterList;
    }

    /**
     * A blank appCode skips the app check. Otherwise only users whose userId is in the CAC list
     * for that app are kept.
     */
    private List<TmUserResponseDto> filterAppUser(String appCode, List<TmUserResponseDto> filterList) {
        if (StringUtils.isBlank(appCode) || CollectionUtils.isEmpty(filterList)) {
            return filterList;
        }
        List<String> userIdList = cacService.queryUserByAppCode(appCode);
        return filterList.stream().filter(tmUserResponseDto -> userIdList.contains(tmUserResponseDto.getUserId())).collect(Collectors.toList());
    }

    /**
     * The cache is searched by activity id only; tmTaskId is not compared. If nothing is found,
     * the definition is fetched for the task-detail page. The answer is true unless the definition
     * or its assign config is missing, or assignAble is explicitly false.
     */
    public Boolean getTaskReassignAble(List<TmActivityResponseDTO> activityDefineCacheList, String tmTaskId, String tmActivityId) {
        if (StringUtils.isEmpty(tmTaskId) || StringUtils.isEmpty(tmActivityId)) {
            return false;
        }
        TmActivityResponseDTO tmActivityResponseDTO = null;
        if (activityDefineCacheList != null) {
            Optional<TmActivityResponseDTO> optional = activityDefineCacheList.stream().filter(x -> Objects.equals(x.getActivityId(), tmActivityId)).findFirst();
            if (optional.isPresent()) {
                tmActivityResponseDTO = optional.get();
            }
        }
        if (tmActivityResponseDTO == null) {
            try {
                // A fetch failure is logged and treated as not reassignable. A fetched non-null
                // definition is appended to the caller's cache so later calls can reuse it.
                tmActivityResponseDTO = themeMapService.getActivityAction(tmTaskId, tmActivityId, TmPageName.TASK_DETAIL_NAME.getValue());
                if (activityDefineCacheList != null && tmActivityResponseDTO != null) {
                    // A null result is not cached, so the lookup filter never meets a null element.
                    activityDefineCacheList.add(tmActivityResponseDTO);
                }
            } catch (Exception e) {
                log.warn("[getTaskReassignAble] {}, tmTaskId:{},tmActivityId:{}", e, tmTaskId, tmActivityId);
            }
        }
        if (tmActivityResponseDTO != null) {
            return tmActivityResponseDTO.getAssignConfig() != null && !Objects.equals(tmActivityResponseDTO.getAssignConfig().getAssignAble(), false);
        } else {
            return false;
        }
    }

    /**
     * Reads the newest trace for the category and source id, ordered by create_date descending and
     * limited to one row. Returns its old performer, or null when no trace exists. category must
     * be non-null.
     */
    public String getLastOldPerformerId(ReassignCategory category,Long id){
        QueryWrapper<ReassignTrace> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("category",category.getValue()).eq("source_id",id).orderByDesc("create_date").last("limit 0 , 1");
        ReassignTrace trace = reassignTraceMapper.selectOne(queryWrapper);
        if (trace != null){
            return trace.getOldPerformerId();
        }
        return null;
    }

}
