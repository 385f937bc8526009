/*
 * Builds the data behind a project task panel: the task with its flags, its activity lanes or
 * route, sub-task lists, reassignment options and pinning state. The public entry points load a
 * task row by id and the caller's tenant through TaskMapper, and some of them fall back to
 * ptmTransformService when no row comes back. They then add the owner flag, pinning state and a
 * reassign map. getTaskPanel folds activity rows that share an id into one lane entry with counts,
 * a merged state, the earliest open plan end and overdue and exception flags, and then attaches
 * backlog performers, source groupings, approval sub-names and changed-data summaries. The route
 * variants read a stored route from RouteMapper, or build a route from the theme-map phases for
 * the V2 path, which reuses the same aggregation one task code at a time.
 */
package com.drarenor.athena.atmc.task.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.bpm.process.impl.ProcessChangedServiceImpl;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.TaskPanelActivityDTO;
import com.drarenor.athena.atmc.common.domain.route.Route;
import com.drarenor.athena.atmc.common.domain.task.TaskExtendDTO;
import com.drarenor.athena.atmc.common.domain.task.TaskSourceDTO;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
import com.drarenor.athena.atmc.dao.route.RouteMapper;
import com.drarenor.athena.atmc.enums.PtmCardTypeEnum;
import com.drarenor.athena.atmc.enums.VerifyAppPermissionEnum;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.ExecuteContext;
import com.drarenor.athena.atmc.http.domain.RelationTag;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.task.TaskExceptionDTO;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.TenantBizUnitDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.TaskPinningUser;
import com.drarenor.athena.atmc.permission.model.dto.AppPermissionDTO;
import com.drarenor.athena.atmc.permission.service.AppPermissionService;
import com.drarenor.athena.atmc.pinning.service.BpmTaskPinningUserService;
import com.drarenor.athena.atmc.proxy.eoc.EocFacadeService;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import com.drarenor.athena.atmc.reassign.service.BpmReassignHandleService;
import com.drarenor.athena.atmc.reassign.service.ReassignHandleService;
import com.drarenor.athena.atmc.route.model.RouteDetailDTO;
import com.drarenor.athena.atmc.route.model.RouteItemDTO;
import com.drarenor.athena.atmc.route.service.RouteService;
import com.drarenor.athena.atmc.task.model.TaskPanelDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelRouteDTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelRouteV2DTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelSelectRouteDTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelSelectRouteV2DTO;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Spring singleton whose fields hold only injected collaborators and a logger, so no per-request
 * state sits on the instance; request data arrives through parameters and, for source operations,
 * through RequestContextHolder.
 */
@Service
public class TaskPanelHandleParentService {
    /**
     * Reads tenant-scoped task rows, sub-task lists and changed-data rows; protected so subclasses
     * building V2 panels share it.
     */
    @Autowired
    protected TaskMapper taskMapper;

    @Autowired
    private ActivityMapper activityMapper;

    /**
     * Supplies task definitions (assign config, phases, task names, source detail action) and
     * approval activity actions; most panel builds call it at least once.
     */
    @Autowired
    protected ThemeMapService themeMapService;

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private EocService eocService;

    /**
     * Counts changed data per backlog for the changedProject items built in setTaskChangedInfo.
     */
    @Autowired
    private ProcessChangedServiceImpl processChangedService;

    /**
     * Turns a task definition's source detail action into a query action response in
     * buildSourceOpenWindowOperation.
     */
    @Autowired
    public AglieService aglieService;

    @Autowired
    private EocFacadeService eocFacadeService;

    @Autowired
    private ReassignHandleService reassignHandleService;

    /**
     * Counts routes for a main task and loads selected, merge and single routes.
     */
    @Autowired
    private RouteMapper routeMapper;

    @Autowired
    private RouteService routeService;

    @Autowired
    protected PtmTransformService ptmTransformService;

    @Autowired
    private UserService userService;

    /**
     * Looks up pinning records by user, main task id and tenant, for getIsPinning and
     * setTaskPinning.
     */
    @Autowired
    private BpmTaskPinningUserService bpmTaskPinningUserService;

    @Autowired
    protected PtmProjectTransformService ptmProjectTransformService;

    @Autowired
    private AppPermissionService appPermissionService;

    /**
     * Supplies the reassignSize value placed in every reassign map that allows reassignment.
     */
    @Autowired
    private BpmReassignHandleService bpmReassignHandleService;

    private final static Logger logger = LoggerFactory.getLogger(TaskPanelHandleParentService.class);

    //region 项目引擎泳道图

    public TaskPanelDTO getAllActivity(Long taskId, AuthoredUser user) {
        // The query is scoped to the caller's tenant, so a task owned by another tenant also comes
        // back null and is reported as a cross-tenant error rather than as not found.
        TaskExtendDTO task = taskMapper.selectTaskPanelByPrimaryKey(taskId, user.getTenantId());
        //task只用于项目及子项目同一租户下查询。跨租户查询会无结果或者结果值为不合法跨租数据。
        if (null == task){
            throw  ErrorCodeEnum.ATMC_CROSS_TENANT_ERROR_MSG.getBusinessException();
        }
        // 跨租
        checkIsCrossTenantId(user.getTenantId(), task.getTenantId());
        // Objects.equals makes this false when personInCharge is null and the user id is not, so
        // an unassigned task is never treated as owned.
        task.setIsOwner(Objects.equals(user.getUserId(), task.getPersonInCharge()));
        //是否已经置顶
        task.setPinning(getIsPinning(taskId, user));
        // Needs both the theme-map definition and an HTTP request bound to the current thread; see
        // buildSourceOpenWindowOperation.
        task.setSourceOperations(buildSourceOpenWindowOperation(task));
        // A null or zero mainTaskId marks a top-level task; for example mainTaskId 0 gives false,
        // while mainTaskId 57 gives true and makes getTaskPanel fetch backlog performers by
        // activity id.
        boolean isSubTask = task.getMainTaskId() != null && !task.getMainTaskId().equals(0L);
        TaskPanelDTO taskPanelDTO = getTaskPanel(task, isSubTask, isTenantHasOnlyOneBizUnit());
        // Passing false skips the app-code lookup, so reassignHandleService filters candidates
        // with a null app code on this path.
        setTaskResign(user, taskPanelDTO, false);
        // On this path the app permission flag is set to true without querying
        // appPermissionService, unlike setAppPermissionTaskEngine.
        setAppPermissionBpm(taskPanelDTO);
        return taskPanelDTO;
    }

    /**
     * Leaves the panel unchanged when it or its task is null.
     */
    private void setAppPermissionBpm(TaskPanelDTO taskPanelDTO) {
        if(null == taskPanelDTO || null == taskPanelDTO.getTask()){
            return;
        }
        Task task = taskPanelDTO.getTask();
        task.setHasAppPermission(true);
    }

    /**
     * Uses the local task row and route tables when the row exists for the caller's tenant;
     * otherwise it delegates the whole panel to ptmTransformService.
     */
    public TaskPanelDTO getMainTaskEnginePanelInfo(Long taskId, AuthoredUser user) {
        TaskExtendDTO task = taskMapper.selectTaskPanelByPrimaryKey(taskId, user.getTenantId());
        TaskPanelDTO taskPanelDTO = null;
        if (task != null) {
            // May return a route that holds only routeNum (0, or no selected route), in which case
            // setTaskPropsWithRoute leaves exception and overdue untouched.
            TaskPanelRouteDTO taskPanelRouteDTO = getMainTaskEngineRoute(taskId, task);

            // 设置任务状态
            setTaskPropsWithRoute(user, task, taskPanelRouteDTO);

            task.setIsOwner(Objects.equals(user.getUserId(), task.getPersonInCharge()));
            //是否已经置顶
            task.setPinning(getIsPinning(taskId, user));
            taskPanelDTO = new TaskPanelDTO();
            taskPanelDTO.setTask(task);
            taskPanelDTO.setRoute(taskPanelRouteDTO);
        } else {
            // The fallback already returns a complete panel, so owner and pinning flags are not
            // set here.
            taskPanelDTO = ptmTransformService.getMainTaskEnginePanelInfo(taskId, user);
        }
        // Spring's Assert.notNull throws IllegalArgumentException carrying the task id when
        // neither source found the task.
        Assert.notNull(taskPanelDTO, String.format("任务id:%s不存在或租户不正确", taskId));
        // The PTM check on the task id decides whether setTaskResign looks up an app code for
        // filtering reassign candidates.
        setTaskResign(user, taskPanelDTO, AnalysisEngineTypeUtils.isPtm(taskId, FlowEngineTableEnum.task));
        return taskPanelDTO;
    }

    /**
     * Derives the task-level exception and overdue flags from the selected route's activities: any
     * exceptional activity makes exception true, and any overdue activity makes overdue 1. For
     * example, three activities where only the second is overdue and none is exceptional give
     * exception false and overdue 1. With no route, no selected route or no activities, the task
     * is returned unchanged.
     */
    private void setTaskPropsWithRoute(AuthoredUser user, TaskExtendDTO task, TaskPanelRouteDTO taskPanelRouteDTO) {
        List<RouteDetailDTO> activities = Optional.ofNullable(taskPanelRouteDTO)
                .map(TaskPanelRouteDTO::getSelectRoute)
                .map(TaskPanelSelectRouteDTO::getActivities)
                .orElse(Collections.emptyList());
        if (CollectionUtils.isEmpty(activities)) {
            return;
        }
        boolean hasException = false;
        // Kept as an int because the task's overdue field takes 0 or 1 rather than a boolean.
        int hasOverdue = 0;
        for (RouteDetailDTO activity : activities) {
            if ((!hasException) && activity.isException()) {
                hasException = true;
            }
            // The guard lets only the first overdue activity set the value, so it ends as 0 or 1
            // and never counts.
            if (0 >= hasOverdue && activity.isOverdue()) {
                // int状态
                hasOverdue = 1;
            }
        }

        task.setException(hasException);
        task.setOverdue(hasOverdue);
        task.setIsOwner(Objects.equals(user.getUserId(), task.getPersonInCharge()));
    }

    /**
     * Unlike the main-task variant, this does not derive exception or overdue from the route, and
     * the route is null when routeId is null or matches no row; the panel is still returned in
     * that case.
     */
    public TaskPanelDTO getTaskEnginePanelInfo(Long routeId, Long taskId, AuthoredUser user) {
        TaskExtendDTO task = taskMapper.selectTaskPanelByPrimaryKey(taskId, user.getTenantId());
        TaskPanelDTO taskPanelDTO = null;
        if (task != null) {
            TaskPanelRouteDTO taskPanelRouteDTO = getTaskEngineRoute(routeId, task);
            task.setIsOwner(Objects.equals(user.getUserId(), task.getPersonInCharge()));
            //是否已经置顶
            task.setPinning(getIsPinning(taskId, user));
            taskPanelDTO = new TaskPanelDTO();
            taskPanelDTO.setTask(task);
            taskPanelDTO.setRoute(taskPanelRouteDTO);
        } else {
            // Note that the fallback takes taskId before routeId, the reverse of this method's own
            // parameter order.
            taskPanelDTO = ptmTransformService.getTaskEnginePanelInfo(taskId, routeId, user);
        }
        Assert.notNull(taskPanelDTO, String.format("任务id:%s不存在或租户不正确", taskId));
        setTaskResign(user, taskPanelDTO, AnalysisEngineTypeUtils.isPtm(taskId, FlowEngineTableEnum.task));
        return taskPanelDTO;
    }

    public TaskPanelV2DTO taskEnginePanelInfo(Long taskId, AuthoredUser user) {
        return null;
    }

    /**
     * Queries project-level app permission for the task id and user; when the service returns null
     * the app code, name and permission flag are left as they were.
     */
    protected void setAppPermissionTaskEngine(TaskPanelV2DTO taskPanelV2DTO, AuthoredUser user) {
        if (null == taskPanelV2DTO || null == taskPanelV2DTO.getTask()) {
            return;
        }
        Task task = taskPanelV2DTO.getTask();
        AppPermissionDTO appPermissionDTO = appPermissionService.verifyAppPermission(VerifyAppPermissionEnum.PROJECT.getValue(),task.getId(),user.getUserId());
        if (null != appPermissionDTO) {
            task.setAppCode(appPermissionDTO.getAppCode());
            task.setAppName(appPermissionDTO.getAppName());
            task.setHasAppPermission(appPermissionDTO.getHasAppPermission());
        }
    }

    /**
     * True only for a top-level task (mainTaskId zero or negative) whose theme definition has an
     * assign config with assignAble not FALSE, so a null assignAble counts as allowed. mainTaskId
     * must be non-null here because it is unboxed for the comparison.
     */
    private Boolean getTaskAssignAble(TaskPanelDTO taskPanelDTO) {
        if (taskPanelDTO != null && taskPanelDTO.getTask() != null && taskPanelDTO.getTask().getMainTaskId() <= 0) {
            //查询任务协作 配置
            TmTaskDefineResponseDTO tmTaskDefineDTO = themeMapService.getTask(taskPanelDTO.getTask().getTmTaskId());
            if (tmTaskDefineDTO.getAssignConfig() != null && !Objects.equals(tmTaskDefineDTO.getAssignConfig().getAssignAble(), Boolean.FALSE)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Builds the reassign map without a candidate list: reAssignAble always, and reassignSize only
     * when reassignment is allowed.
     */
    private void setTaskAssignAble(TaskPanelDTO taskPanelDTO) {
        Boolean assignAble = getTaskAssignAble(taskPanelDTO);
        Map reassign = new HashMap();
        reassign.put("reAssignAble", assignAble);
        if (assignAble) {
            reassign.put("reassignSize", bpmReassignHandleService.getReassignSize(ReassignCategory.PROJECT, taskPanelDTO.getTask().getId()));
        }
        taskPanelDTO.setReassign(reassign);
    }

    /**
     * For a top-level task whose assign config allows it, this builds the candidate list, drops
     * the person in charge, filters the list through reassignHandleService and stores reAssignAble
     * true with the users and the reassign count. When the candidate list is empty, no reassign
     * map is set at all. Sub-tasks, a missing task and a disabled config get reAssignAble false.
     */
    private void setTaskResign(AuthoredUser user, TaskPanelDTO taskPanelDTO,
                               Boolean isPtm) {
        if (taskPanelDTO == null) {
            return;
        }
        //任务  非子任务（能改派的任务）
        if (taskPanelDTO.getTask() != null && taskPanelDTO.getTask().getMainTaskId() <= 0) {
            //查询任务协作 配置
            TmTaskDefineResponseDTO tmTaskDefineDTO = themeMapService.getTask(taskPanelDTO.getTask().getTmTaskId());
            if (tmTaskDefineDTO.getAssignConfig() != null && !Objects.equals(tmTaskDefineDTO.getAssignConfig().getAssignAble(), Boolean.FALSE)) {
                List<TmUserResponseDto> users = null;
                // With no assignTo or no identities configured, every user the tenant directory
                // returns becomes a candidate.
                if (tmTaskDefineDTO.getAssignConfig().getAssignTo() == null || CollectionUtils.isEmpty(tmTaskDefineDTO.getAssignConfig().getAssignTo().getIdentities())) {
                    users = new ArrayList<>();
                    List<EocTenantAllUserDTO.EocUserDTO> list = eocService.getAllUserByTenant();
                    for (EocTenantAllUserDTO.EocUserDTO eocUserDTO : list) {
                        // Copies the directory fields into the theme-map user shape that
                        // reassignHandleService works with.
                        TmUserResponseDto tempUser = new TmUserResponseDto();
                        tempUser.setDeptId(eocUserDTO.getDeptId());
                        tempUser.setDeptName(eocUserDTO.getDeptName());
                        tempUser.setEmpId(eocUserDTO.getId());
                        tempUser.setEmpName(eocUserDTO.getName());
                        tempUser.setUserId(eocUserDTO.getUserId());
                        tempUser.setUserName(eocUserDTO.getUserName());
                        tempUser.setStatus(eocUserDTO.getStatus());
                        tempUser.setStatus(eocUserDTO.getStatus());
                        users.add(tempUser);
                    }
                } else {
                    //优化eoc查询租户下人员，“该负责人”查询，查询所有用户（支持租户数据隔离）
                    users = eocFacadeService.query(tmTaskDefineDTO.getAssignConfig().getAssignTo(), taskPanelDTO.getTask().getPersonInCharge(), null, null);
                }
                // An empty list skips the map entirely, so taskPanelDTO.getReassign() keeps
                // whatever it held before.
                if (CollectionUtils.isNotEmpty(users)) {
                    // Removes only the first entry whose userId matches the person in charge; the
                    // break right after remove stops iteration before the iterator can see the
                    // structural change and throw ConcurrentModificationException.
                    Iterator<TmUserResponseDto> it = users.iterator();
                    while (it.hasNext()) {
                        TmUserResponseDto tmUserResponseDto = it.next();
                        if (Objects.equals(tmUserResponseDto.getUserId(), taskPanelDTO.getTask().getPersonInCharge())) {
                            users.remove(tmUserResponseDto);
                            break;
                        }
                    }
                    // Stays null for non-PTM tasks, so only PTM tasks are filtered by the
                    // project's app code.
                    String appCode = null;
                    if (isPtm) {
                        appCode = appPermissionService.getAppCodeByCodeAndType(PtmCardTypeEnum.PROJECT.getType(), taskPanelDTO.getTask().getTmTaskId());
                    }
                    users = reassignHandleService.processUserList(appCode, users);
                    Map reassign = new HashMap();
                    reassign.put("reAssignAble", true);
                    reassign.put("reassignUsers", users);
                    // The count of project reassignments recorded for this task id.
                    reassign.put("reassignSize", bpmReassignHandleService.getReassignSize(ReassignCategory.PROJECT, taskPanelDTO.getTask().getId()));
                    taskPanelDTO.setReassign(reassign);
                }
            } else {
                // Assignment disabled by config (no assign config, or assignAble FALSE).
                Map reassign = new HashMap();
                reassign.put("reAssignAble", false);
                taskPanelDTO.setReassign(reassign);
            }
        } else {
            //非任务不显示改派
            Map reassign = new HashMap();
            reassign.put("reAssignAble", false);
            taskPanelDTO.setReassign(reassign);
        }
    }

    /**
     * V2 form of the assign check: starts as allowed and is cleared for a missing task or a
     * sub-task, then cleared again when the config is absent or assignAble is FALSE. For example,
     * mainTaskId 0 with assignAble null yields reAssignAble true plus reassignSize, while
     * mainTaskId 12 yields false after the theme query has still run.
     */
    protected void setTaskAssignAble(TaskPanelV2DTO taskPanelDTO) {
        boolean assignAble = true;
        if (taskPanelDTO == null) {
            return;
        }

        if (taskPanelDTO.getTask() == null || taskPanelDTO.getTask().getMainTaskId() > 0) {
            assignAble = false;
        }
        //查询任务协作 配置
        TmTaskDefineResponseDTO tmTaskDefineDTO = themeMapService.getTask(taskPanelDTO.getTask().getTmTaskId());
        if (tmTaskDefineDTO.getAssignConfig() == null || Objects.equals(tmTaskDefineDTO.getAssignConfig().getAssignAble(), Boolean.FALSE)) {
            assignAble = false;
        }

        Map reassign = new HashMap();
        reassign.put("reAssignAble", assignAble);
        if (assignAble) {
            reassign.put("reassignSize", bpmReassignHandleService.getReassignSize(ReassignCategory.PROJECT, taskPanelDTO.getTask().getId()));
        }
        taskPanelDTO.setReassign(reassign);
    }

    /**
     * V2 form of setTaskResign that always looks up the project app code and returns early with
     * reAssignAble false for sub-tasks or disabled config. As in the BPM form, an empty candidate
     * list leaves the reassign field untouched.
     */
    protected void setTaskResign(AuthoredUser user, TaskPanelV2DTO taskPanelDTO) {
        // The map is created before the null check, but it is stored only on the paths that return
        // a decision.
        Map reassign = new HashMap();

        if (taskPanelDTO == null) {
            return;
        }

        if (taskPanelDTO.getTask() == null || taskPanelDTO.getTask().getMainTaskId() > 0) {
            reassign.put("reAssignAble", false);
            taskPanelDTO.setReassign(reassign);
            return;
        }

        //查询任务协作 配置
        TmTaskDefineResponseDTO tmTaskDefineDTO = themeMapService.getTask(taskPanelDTO.getTask().getTmTaskId());
        // A null assign config or an explicit FALSE both disable reassignment; a null assignAble
        // does not.
        if (tmTaskDefineDTO.getAssignConfig() == null || Objects.equals(tmTaskDefineDTO.getAssignConfig().getAssignAble(), Boolean.FALSE)) {
            reassign.put("reAssignAble", false);
            taskPanelDTO.setReassign(reassign);
            return;
        }

        List<TmUserResponseDto> users = null;
        if (tmTaskDefineDTO.getAssignConfig().getAssignTo() == null || CollectionUtils.isEmpty(tmTaskDefineDTO.getAssignConfig().getAssignTo().getIdentities())) {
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
        } else {
            //优化eoc查询租户下人员，“该负责人”查询，查询所有用户（支持租户数据隔离）
            users = eocFacadeService.query(tmTaskDefineDTO.getAssignConfig().getAssignTo(), taskPanelDTO.getTask().getPersonInCharge(), null, null);
        }

        if (CollectionUtils.isNotEmpty(users)) {
            // Same single removal of the person in charge as in the BPM form, with break
            // preventing further iteration after the list is modified.
            Iterator<TmUserResponseDto> it = users.iterator();
            while (it.hasNext()) {
                TmUserResponseDto tmUserResponseDto = it.next();
                if (Objects.equals(tmUserResponseDto.getUserId(), taskPanelDTO.getTask().getPersonInCharge())) {
                    users.remove(tmUserResponseDto);
                    break;
                }
            }

            // Unlike the BPM form, the app code is looked up for every task here, not only PTM
            // ones.
            String appCode = appPermissionService.getAppCodeByCodeAndType(PtmCardTypeEnum.PROJECT.getType(), taskPanelDTO.getTask().getTmTaskId());
            users = reassignHandleService.processUserList(appCode, users);
            reassign.put("reAssignAble", true);
            reassign.put("reassignUsers", users);
            reassign.put("reassignSize", bpmReassignHandleService.getReassignSize(ReassignCategory.PROJECT, taskPanelDTO.getTask().getId()));
            taskPanelDTO.setReassign(reassign);
        }
    }

    /**
     * Sets pinning to true only when a pinning record exists for this user, task id and tenant; it
     * never writes false, so any earlier value is kept. The task id is passed where getIsPinning
     * would pass the resolved main task id.
     */
    protected void setTaskPinning(AuthoredUser user, TaskPanelV2DTO taskPanelDTO) {
        if (taskPanelDTO == null || taskPanelDTO.getTask() == null || taskPanelDTO.getTask().getId() == null) {
            return;
        }

        List<TaskPinningUser> taskPinningUsers = bpmTaskPinningUserService.getByMainTaskIdAndUserId(user.getUserId(), taskPanelDTO.getTask().getId(), user.getTenantId());
        if (CollectionUtils.isNotEmpty(taskPinningUsers)) {
            taskPanelDTO.getTask().setPinning(true);
        }
    }

    /**
     * Every sub-task of the main task is built with isSubTask true, so backlog performers are
     * looked up by activity id and sources come from the sub-task itself. Returns an empty list
     * when there are none.
     */
    public List<TaskPanelDTO> getSubTasks(long mainTaskId, AuthoredUser user) {
        List<TaskPanelDTO> result = new ArrayList<>();

        List<TaskExtendDTO> taskList = taskMapper.selectSubTaskPanelByMainTaskId(mainTaskId);
        if (CollectionUtils.isNotEmpty(taskList)) {
            // Fetched once per call rather than once per sub-task.
            boolean tenantHasOnlyOneBizUnit = isTenantHasOnlyOneBizUnit();
            for (TaskExtendDTO task : taskList) {
                TaskPanelDTO taskPanelDTO = getTaskPanel(task, true, tenantHasOnlyOneBizUnit);
                result.add(taskPanelDTO);
            }
        }

        return result;
    }

    /**
     * mainTaskId is a comma-separated id list; blank pieces are skipped, so "11,,12" yields [11,
     * 12], and a non-numeric piece throws NumberFormatException.
     */
    public List<TaskPanelDTO> getBatchSubTasks(String mainTaskId, AuthoredUser user, String timeIntervalType, String timeInterval0) {
        List<TaskPanelDTO> result = new ArrayList<>();
        List<Long> mainTaskIds = Lists.newArrayList();
        Arrays.stream(mainTaskId.split(",")).forEach(
                mainTaskIdStr -> {
                    if (StringUtils.isNotBlank(mainTaskIdStr)) {
                        mainTaskIds.add(Long.parseLong(mainTaskIdStr));
                    }
                }
        );

        // One query covers all listed main tasks; each returned row becomes its own sub-task
        // panel.
        List<TaskExtendDTO> taskList = taskMapper.selectSubTaskPanelByBatchMainTaskId(mainTaskIds);
        if (CollectionUtils.isNotEmpty(taskList)) {
            boolean tenantHasOnlyOneBizUnit = isTenantHasOnlyOneBizUnit();
            for (TaskExtendDTO task : taskList) {
                TaskPanelDTO taskPanelDTO = getTaskPanel(task, true, tenantHasOnlyOneBizUnit);
                result.add(taskPanelDTO);
            }
        }
        // Collects the main task ids that produced sub-tasks; removing them leaves those without
        // any. For example, with ids [11, 12] and sub-tasks only under 11, task 12 is served by
        // getMainTaskEnginePanelInfo instead.
        List<Long> findList = taskList.stream().map(task -> task.getMainTaskId()).collect(Collectors.toList());
        mainTaskIds.removeAll(findList);
        // 没有子任务的主任务，取主任务面板信息
        if (CollectionUtils.isNotEmpty(mainTaskIds)) {
            mainTaskIds.stream().forEach(taskId -> {
                // Each call runs its own task query, route queries, pinning lookup and reassign
                // build, and may fall back to the PTM service.
                result.add(getMainTaskEnginePanelInfo(taskId, user));
            });
        }

        // Filtering runs only when there are results, timeInterval0 is non-blank and the interval
        // type is "1" to "4"; otherwise every panel is returned.
        if (CollectionUtils.isNotEmpty(result) && StringUtils.isNotBlank(timeInterval0) && validTimeInterval(timeIntervalType)) {
            ListIterator<TaskPanelDTO> listIterator = result.listIterator();
            while(listIterator.hasNext()) {
                TaskPanelDTO queryTaskVO = listIterator.next();
                String queryTimeInterval = "";
                // Requires a non-null task with a non-null create time, converted in the system
                // default zone.
                Date createDate = toDate(queryTaskVO.getTask().getCreateTime());
                if ("1".equals(timeIntervalType)) {
                    // Type 1 is a single day, written as the create date's MM-dd twice around a
                    // tilde.
                    queryTimeInterval = TimeUtils.format(createDate, "MM-dd")+"~"+TimeUtils.format(createDate, "MM-dd");
                } else if ("2".equals(timeIntervalType)) {
                    String timeStr = TimeUtils.getThisWeekTimeInterval("yyyy-MM-dd HH:mm:ss", createDate);
                    // The interval string is split on a comma, and characters 5 to 10 of each part
                    // are taken; for a value formatted as yyyy-MM-dd HH:mm:ss that is the MM-dd
                    // part, so the result reads start MM-dd~end MM-dd.
                    queryTimeInterval = StringUtils.substring(StringUtils.split(timeStr, ",")[0], 5, 10)+"~"+StringUtils.substring(StringUtils.split(timeStr, ",")[1], 5, 10);
                } else if ("3".equals(timeIntervalType)) {
                    // The month interval takes no pattern argument but is sliced the same way, so
                    // it must also start with yyyy-MM-dd.
                    String timeStr = TimeUtils.getThisMonthInterval(createDate);
                    queryTimeInterval = StringUtils.substring(StringUtils.split(timeStr, ",")[0], 5, 10)+"~"+StringUtils.substring(StringUtils.split(timeStr, ",")[1], 5, 10);
                } else if ("4".equals(timeIntervalType)) {
                    String timeStr = TimeUtils.getThisQuarterInterval("yyyy-MM-dd HH:mm:ss", createDate);
                    queryTimeInterval = StringUtils.substring(StringUtils.split(timeStr, ",")[0], 5, 10)+"~"+StringUtils.substring(StringUtils.split(timeStr, ",")[1], 5, 10);
                }

                // Only panels whose computed interval string equals timeInterval0 exactly are
                // kept; ListIterator.remove deletes during traversal without a
                // concurrent-modification error.
                if (!StringUtils.equals(timeInterval0, queryTimeInterval)) {
                    listIterator.remove();
                }

            }
        }


        return result;
    }

    private Date toDate(LocalDateTime localDateTime) {
        // Uses the JVM's default zone, so the same LocalDateTime can map to different instants on
        // servers set to different zones.
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Accepts only strings that parse to 1 through 4: "3" is valid, while "0", "5", "abc", blank
     * and " 3" (parseInt rejects the space) are not.
     */
    private boolean validTimeInterval(String timeInterval) {
        if (StringUtils.isBlank(timeInterval)) {
            return false;
        }
        try {
            int i = Integer.parseInt(timeInterval);
            if (0 < i && i <= 4) {
                return true;
            }
        } catch (NumberFormatException ex) {
            return false;
        }
        return false;
    }

    private boolean isTenantHasOnlyOneBizUnit() {
        //公司信息
        TenantBizUnitDTO tenantBizUnitDTO = eocService.getCompanyInfoForTenant();
        return tenantBizUnitDTO.isTenantHasOnlyOneBizUnit();
    }

    /**
     * Groups the task's activity rows by id and reduces each group to its first row, which is
     * mutated to carry the totals, merged state, earliest open plan end and flags. Non-milestone
     * lanes are dropped unless they are executing with an exception. Sources, approval sub-names
     * and changed-data summaries are then attached. The tenantHasOnlyOneBizUnit argument is not
     * read in this body.
     */
    private TaskPanelDTO getTaskPanel(TaskExtendDTO task, boolean isSubTask, boolean tenantHasOnlyOneBizUnit) {
        // Top-level tasks with emergency sub-tasks get emergency 1; mainTaskId must be non-null.
        if (task.getMainTaskId().equals(0L) && task.getMainTaskEmergencyCount() > 0) {
            //1级任务根据子任务是否有加急字段，显示加急标签
            task.setEmergency(1);
        }

        List<TaskPanelActivityDTO> taskPanelActivityDTOS = activityMapper.getAllTaskActivity(task.getId());
        List<TaskPanelActivityDTO> activities = new ArrayList<>();
        // groupingBy yields a HashMap, so groups are visited in no fixed order; the result is
        // sorted by sequence before it is returned.
        Map<String, List<TaskPanelActivityDTO>> group = taskPanelActivityDTOS.stream().collect(Collectors.groupingBy(TaskPanelActivityDTO::getId));
        for (Map.Entry<String, List<TaskPanelActivityDTO>> groupItem : group.entrySet()) {
            List<TaskPanelActivityDTO> itemList = groupItem.getValue();
            // The first row of each group becomes the lane entry that is returned, so later steps
            // write into it rather than into a new object.
            TaskPanelActivityDTO firstActivityDTO = itemList.get(0);
            firstActivityDTO.setTotalCount(itemList.size());
            int finishedCount = 0;
            int noBeginCount = 0;
            int executeCount = 0;
            //已完成
            int overdueFinishedCount = 0;
            // State 3 or above counts as finished, 0 as not started and anything else as
            // executing; a finished row whose actual end is after its plan end also counts as
            // finished late.
            if (firstActivityDTO.getState() >= 3) {
                finishedCount++;
                if (firstActivityDTO.getActualEndTime() != null && firstActivityDTO.getActualEndTime().isAfter(firstActivityDTO.getPlanEndTime())) {
                    overdueFinishedCount++;
                }
            } else if (firstActivityDTO.getState() == 0) {
                noBeginCount++;
            } else {
                executeCount++;
            }
            // Reset before evaluation so that only rows checked by setOverdue can mark the lane
            // overdue.
            firstActivityDTO.setOverdue(false);
            setOverdue(firstActivityDTO, firstActivityDTO);
            // Starts at index 1 because the first row was counted above.
            for (int i = 1; i < itemList.size(); i++) {
                TaskPanelActivityDTO taskPanelActivityDTO = itemList.get(i);
                // The exception flag spreads only from unfinished rows; the first row keeps its
                // own loaded value.
                if (taskPanelActivityDTO.getException() && taskPanelActivityDTO.getState() < 3) {
                    firstActivityDTO.setException(true);
                }
                if (taskPanelActivityDTO.getState() >= 3) {
                    finishedCount++;
                    if (taskPanelActivityDTO.getActualEndTime() != null && taskPanelActivityDTO.getActualEndTime().isAfter(taskPanelActivityDTO.getPlanEndTime())) {
                        overdueFinishedCount++;
                    }
                } else if (taskPanelActivityDTO.getState() == 0) {
                    noBeginCount++;
                } else {
                    executeCount++;
                }
                // 节点状态为已完成时不用设置（已完成时间小于计划时间也不该设置）
                if (taskPanelActivityDTO.getState() < 3
                    && taskPanelActivityDTO.getPlanEndTime().isBefore(firstActivityDTO.getPlanEndTime())) {
                    firstActivityDTO.setPlanEndTime(taskPanelActivityDTO.getPlanEndTime());
                }
                setOverdue(firstActivityDTO, taskPanelActivityDTO);
            }
            // Merged state: any executing row gives EXECUTEING; otherwise not-started plus
            // finished rows give MIXED; otherwise finished rows give COMPLETED; otherwise (all not
            // started) UNKNOWN. For example, states [0, 3, 3] give MIXED and [0, 0] give UNKNOWN.
            if (executeCount > 0) {
                firstActivityDTO.setState(ActivityState.EXECUTEING.getValue());
            } else if (noBeginCount > 0 && finishedCount > 0) {
                firstActivityDTO.setState(ActivityState.MIXED.getValue());
            } else if (finishedCount > 0) {
                firstActivityDTO.setState(ActivityState.COMPLETED.getValue());
            } else {
                firstActivityDTO.setState(ActivityState.UNKNOWN.getValue());
            }
            firstActivityDTO.setImportance(task.getImportance());
            firstActivityDTO.setFinishedCount(finishedCount);
            // executeType is unboxed here, so it must be non-null; the late-finish count is set
            // only when it is true.
            if (firstActivityDTO.getExecuteType()) {
                firstActivityDTO.setOverdueFinishedCount(overdueFinishedCount);
            }
            // Sub-task lanes look up open backlog performers by the row's activity id; main-task
            // lanes use the group key, which is the theme-map activity id.
            if (isSubTask) {
                firstActivityDTO.setBacklogPerformerBO(backlogMapper.selectByActivityIdAndNotClosed(firstActivityDTO.getActivityId(), task.getId()));
            } else {
                firstActivityDTO.setBacklogPerformerBO(backlogMapper.selectByTmActivityIdAndNotClosed(groupItem.getKey(), task.getId()));
            }
            // Milestones are always kept; any other lane is kept only when its state equals the
            // EXECUTEING code and its exception flag is set.
            if (!firstActivityDTO.getTmMilestone() && (!firstActivityDTO.getState().equals(ActivityState.EXECUTEING.getCode()) || !firstActivityDTO.getException())) {
                continue;
            }

            activities.add(firstActivityDTO);
        }

        // A sub-task has one source built from its own name and type, plus its comma-split source
        // ids when there are any; commons-lang split returns null for null input, which the
        // isNotEmpty check skips.
        if (isSubTask) {
            String[] sourceIds = StringUtils.split(task.getSourceIds(), ',');
            TaskSourceDTO taskSource = TaskSourceDTO.builder().eocName(task.getEocName()).eocType(task.getEocType()).build();
            if(ArrayUtils.isNotEmpty(sourceIds)){
                taskSource.setSourceIds(Arrays.stream(sourceIds).collect(Collectors.toSet()));
            }
            task.setSources(Sets.newHashSet(taskSource));
        } else {
            // For a main task, sub-tasks whose name-and-type keys compare equal share one source
            // entry whose id sets are unioned; for example, ids "a,b" and "b,c" under equal keys
            // give {a, b, c}.
            List<TaskExtendDTO> subTaskList = taskMapper.selectSubTaskPanelByMainTaskId(task.getId());
            if (CollectionUtils.isNotEmpty(subTaskList)) {
                Map<TaskSourceDTO, TaskSourceDTO> sourceMap = Maps.newHashMap();
                for (TaskExtendDTO subTask : subTaskList) {
                    String[] sourceIdArr = StringUtils.split(subTask.getSourceIds(), ',');

                    TaskSourceDTO mapKey = new TaskSourceDTO(subTask.getEocName(), subTask.getEocType());
                    TaskSourceDTO mapVal = sourceMap.computeIfAbsent(mapKey, key -> TaskSourceDTO.builder()
                            .eocName(key.getEocName())
                            .eocType(key.getEocType())
                            .sourceIds(Sets.newHashSet()).build());

                    if(ArrayUtils.isNotEmpty(sourceIdArr)){
                        mapVal.getSourceIds().addAll(Arrays.stream(sourceIdArr).collect(Collectors.toSet()));
                    }
                }
                task.setSources(sourceMap.values());
            }
        }

        TaskPanelDTO taskPanelDTO = new TaskPanelDTO();
        taskPanelDTO.setTask(task);
        // Sorting by sequence restores a stable lane order after the hash grouping; a null
        // sequence would throw.
        taskPanelDTO.setActivities(activities.stream().sorted(Comparator.comparing(TaskPanelActivityDTO::getSequence)).collect(Collectors.toList()));
        // Sub-names and changed info both read the activities list, so it must be set first.
        setActivitySubName(taskPanelDTO);
        setTaskChangedInfo(taskPanelDTO);
        return taskPanelDTO;
    }

    /**
     * Applies the same row aggregation as getTaskPanel to one task code's rows, forces the
     * milestone flag, skips backlog performers and the lane filter, and returns the single
     * resulting activity. The list must be non-empty; formatActivity calls it only then.
     */
    private TaskPanelActivityDTO getTaskEngineTaskPanel(TaskExtendDTO task, List<TaskPanelActivityDTO> taskPanelActivityDTOList) {
        if (task.getMainTaskId().equals(0L) && task.getMainTaskEmergencyCount() > 0) {
            //1级任务根据子任务是否有加急字段，显示加急标签
            task.setEmergency(1);
        }

        TaskPanelActivityDTO firstActivityDTO = taskPanelActivityDTOList.get(0);
        firstActivityDTO.setTotalCount(taskPanelActivityDTOList.size());
        int finishedCount = 0;
        int noBeginCount = 0;
        int executeCount = 0;
        //已完成
        int overdueFinishedCount = 0;
        if (firstActivityDTO.getState() >= 3) {
            finishedCount++;
            if (firstActivityDTO.getActualEndTime() != null && firstActivityDTO.getActualEndTime().isAfter(firstActivityDTO.getPlanEndTime())) {
                overdueFinishedCount++;
            }
        } else if (firstActivityDTO.getState() == 0) {
            noBeginCount++;
        } else {
            executeCount++;
        }
        firstActivityDTO.setOverdue(false);
        setOverdue(firstActivityDTO, firstActivityDTO);
        // As in getTaskPanel, this loop skips the first row, which was already counted above.
        for (TaskPanelActivityDTO taskPanelActivityDTO : taskPanelActivityDTOList.subList(1, taskPanelActivityDTOList.size())) {
            if (taskPanelActivityDTO.getException() && taskPanelActivityDTO.getState() < 3) {
                firstActivityDTO.setException(true);
            }
            if (taskPanelActivityDTO.getState() >= 3) {
                finishedCount++;
                if (taskPanelActivityDTO.getActualEndTime() != null && taskPanelActivityDTO.getActualEndTime().isAfter(taskPanelActivityDTO.getPlanEndTime())) {
                    overdueFinishedCount++;
                }
            } else if (taskPanelActivityDTO.getState() == 0) {
                noBeginCount++;
            } else {
                executeCount++;
            }
            // 节点状态为已完成时不用设置（已完成时间小于计划时间也不该设置）
            if (taskPanelActivityDTO.getState() < 3
                    && taskPanelActivityDTO.getPlanEndTime().isBefore(firstActivityDTO.getPlanEndTime())) {
                firstActivityDTO.setPlanEndTime(taskPanelActivityDTO.getPlanEndTime());
            }
            setOverdue(firstActivityDTO, taskPanelActivityDTO);
        }
        if (executeCount > 0) {
            firstActivityDTO.setState(ActivityState.EXECUTEING.getValue());
        } else if (noBeginCount > 0 && finishedCount > 0) {
            firstActivityDTO.setState(ActivityState.MIXED.getValue());
        } else if (finishedCount > 0) {
            firstActivityDTO.setState(ActivityState.COMPLETED.getValue());
        } else {
            firstActivityDTO.setState(ActivityState.UNKNOWN.getValue());
        }
        firstActivityDTO.setImportance(task.getImportance());
        firstActivityDTO.setFinishedCount(finishedCount);
        if (firstActivityDTO.getExecuteType()) {
            firstActivityDTO.setOverdueFinishedCount(overdueFinishedCount);
        }

        // Forced true so every task-code entry is treated as a milestone on the V2 route.
        firstActivityDTO.setTmMilestone(true);

        // Runs the main task's source grouping once per task code, repeating the same sub-task
        // query for each code in each phase.
        List<TaskExtendDTO> subTaskList = taskMapper.selectSubTaskPanelByMainTaskId(task.getId());
        if (CollectionUtils.isNotEmpty(subTaskList)) {
            Map<TaskSourceDTO, TaskSourceDTO> sourceMap = Maps.newHashMap();
            for (TaskExtendDTO subTask : subTaskList) {
                String[] sourceIdArr = StringUtils.split(subTask.getSourceIds(), ',');

                TaskSourceDTO mapKey = new TaskSourceDTO(subTask.getEocName(), subTask.getEocType());
                TaskSourceDTO mapVal = sourceMap.computeIfAbsent(mapKey, key -> TaskSourceDTO.builder()
                        .eocName(key.getEocName())
                        .eocType(key.getEocType())
                        .sourceIds(Sets.newHashSet()).build());

                if(ArrayUtils.isNotEmpty(sourceIdArr)){
                    mapVal.getSourceIds().addAll(Arrays.stream(sourceIdArr).collect(Collectors.toSet()));
                }
            }
            task.setSources(sourceMap.values());
        }

        TaskPanelDTO taskPanelDTO = new TaskPanelDTO();
        taskPanelDTO.setTask(task);
        List<TaskPanelActivityDTO> activities = new ArrayList<>();
        activities.add(firstActivityDTO);
        taskPanelDTO.setActivities(activities.stream().sorted(Comparator.comparing(TaskPanelActivityDTO::getSequence)).collect(Collectors.toList()));
        setActivitySubName(taskPanelDTO);
        setTaskChangedInfo(taskPanelDTO);
        // The list holds exactly one activity, so the sort is a formality and this returns the
        // enriched first row.
        return taskPanelDTO.getActivities().get(0);
    }

    /**
     * Skipped when changedSum is 0L or there are no activities; a null changedSum is not equal to
     * 0L, so the lookup still runs in that case.
     */
    private void setTaskChangedInfo(TaskPanelDTO taskPanelDTO) {
        TaskExtendDTO task = taskPanelDTO.getTask();
        if (task == null || Objects.equals(task.getChangedSum(), 0L) || CollectionUtils.isEmpty(taskPanelDTO.getActivities())) {
            return;
        }

        // Rows are untyped maps; tmActivityId, changedMainProjectId and backlogId must be present,
        // because toString is called on each.
        List<Map> changedDataList = taskMapper.getChangedData(task.getId());
        for (TaskPanelActivityDTO activityDTO : taskPanelDTO.getActivities()) {
            JSONArray items = new JSONArray();
            for (Map cd : changedDataList) {
                String tmActivityId = cd.get("tmActivityId").toString();
                if (Objects.equals(tmActivityId, activityDTO.getId())) {
                    Long changedMainProjectId = Long.valueOf(cd.get("changedMainProjectId").toString());
                    // Only the first row for a given changed main project is used per activity;
                    // later rows for the same project id are skipped.
                    if (!items.stream().filter(x -> Objects.equals(changedMainProjectId, ((JSONObject) x).get("projectId"))).findFirst().isPresent()) {
                        JSONObject changedBpmData = JSONObject.fromObject(cd.get("changedBpmData"));
                        JSONObject item = new JSONObject();
                        item.put("projectId", changedMainProjectId);
                        // The source name is resolved for the current request language.
                        item.put("sourceName", MessageUtils.getMessageByCurrentLanguage(cd.get("changedSourceName")));
                        // A missing or empty value leaves the sourceIds key off the item.
                        String changedSourceIds = cd.getOrDefault("changedSourceIds", "").toString();
                        if (!StringUtils.isEmpty(changedSourceIds)) {
                            item.put("sourceIds", StringUtils.split(changedSourceIds, ','));
                        }
                        Long backlogId = Long.valueOf(cd.get("backlogId").toString());
                        // The count comes from the backlog and its changed BPM data.
                        item.put("count", processChangedService.getChangedDataCount(backlogId, changedBpmData));
                        items.add(item);
                    }
                }
            }

            // changedProject is set only when at least one item matched, so activities without
            // changes keep their prior value.
            if (!CollectionUtils.isEmpty(items)) {
                JSONObject changedProject = new JSONObject();
                changedProject.put("items", items);
                activityDTO.setChangedProject(changedProject);
            }
        }
    }

    /**
     * Marks the lane overdue when the checked row's state is strictly between the UNKNOWN and
     * COMPLETED codes and the current time is past its plan end. It only ever sets true, so once a
     * row trips it the lane stays overdue, and results depend on the server clock.
     */
    private void setOverdue(TaskPanelActivityDTO firstActivityDTO, TaskPanelActivityDTO otherActivityDTO) {
        if (otherActivityDTO.getState() > ActivityState.UNKNOWN.getCode() && otherActivityDTO.getState() < ActivityState.COMPLETED.getCode() && LocalDateTime.now().isAfter(otherActivityDTO.getPlanEndTime())) {
            firstActivityDTO.setOverdue(true);
        }
    }

    /**
     * Sets actionDefined false only for category "NONE" (a null category counts as defined) and
     * fills approval sub-names from the theme map. Lookups are cached per task-and-activity key
     * for this call, and any failure, including a missing theme activity, is rethrown as a
     * BusinessException.
     */
    private void setActivitySubName(TaskPanelDTO taskPanelDTO) {
        try {
            Map<String, String> approveActivityNameMap = new HashMap<>();
            Task task = taskPanelDTO.getTask();
            List<TaskPanelActivityDTO> list = taskPanelDTO.getActivities();
            for (TaskPanelActivityDTO act : list) {
                act.setActionDefined(!"NONE".equals(act.getTmCategory()));
                if ("APPROVAL".equals(act.getTmCategory())) {
                    String key = task.getTmTaskId() + "-" + act.getId();
                    if (approveActivityNameMap.containsKey(key)) {
                        act.setSubName(approveActivityNameMap.get(key));
                        continue;
                    }
                    TmActivityResponseDTO themeActivity = themeMapService.getActivityAction(task.getTmTaskId(), act.getId(), TmPageName.PROJECT_CARD_NAME.getValue());
                    act.setSubName(themeActivity.getStartApproveActivityName());
                    approveActivityNameMap.put(key, themeActivity.getStartApproveActivityName());
                }
            }
        } catch (Exception e) {
            throw BusinessException.create(e);
        }
    }
    //endregion

    private TaskPanelRouteDTO getMainTaskEngineRoute(Long mainTaskId, TaskExtendDTO task) {
        // Returns null for a null id; with no routes it returns only routeNum 0, and with routes
        // but none selected it returns the count without a selected route.
        if (mainTaskId == null) {
            return null;
        }

        TaskPanelRouteDTO taskPanelRouteDTO = new TaskPanelRouteDTO();
        int routeNum = routeMapper.countRouteNumByMainTaskId(mainTaskId);
        taskPanelRouteDTO.setRouteNum(routeNum);
        if (routeNum == 0) {
            return taskPanelRouteDTO;
        }

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("main_task_id", mainTaskId);
        paramMap.put("selected", 1);
        // Takes the first row marked selected; any further selected rows are ignored.
        List<Route> selectRouteList = routeMapper.selectByMap(paramMap);
        if (selectRouteList == null || selectRouteList.size() == 0) {
            return taskPanelRouteDTO;
        }

        Route selectedRoute = selectRouteList.get(0);
        // Merge routes are the other routes of the same main task with the same pass value as the
        // selected one.
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("main_task_id", mainTaskId);
        queryWrapper.eq("pass", selectedRoute.getPass());
        queryWrapper.ne("id", selectedRoute.getId());
        List<Route> mergeRouteList = routeMapper.selectList(queryWrapper);

        List<RouteDetailDTO> activities = null;
        // Without a task row the selected route is still returned, but with null activities.
        if (task != null) {
            //设置路径规划
            activities = routeService.getRouteDetailDTO(selectedRoute, task.getTmTaskId(), task.getCompositionId(), task.getId());
        }
        TaskPanelSelectRouteDTO taskPanelSelectRouteDTO = new TaskPanelSelectRouteDTO();
        taskPanelSelectRouteDTO.setRouteId(selectedRoute.getId());
        // The stored name loses its first two characters, which are replaced by the service's
        // prefix; for example, prefix "P" and name "AB123" give "P123". A name shorter than two
        // characters throws StringIndexOutOfBoundsException.
        String routeName = routeService.changeRouteNamePre() + selectedRoute.getRouteName().substring(2);
        taskPanelSelectRouteDTO.setRouteName(routeName);
        taskPanelSelectRouteDTO.setTaskId(selectedRoute.getTaskId());
        taskPanelSelectRouteDTO.setMergeRoutes(mergeRouteList);
        taskPanelSelectRouteDTO.setActivities(activities);
        taskPanelRouteDTO.setSelectRoute(taskPanelSelectRouteDTO);
        return taskPanelRouteDTO;
    }

    /**
     * Loads one route by id; it returns null for a null id or a missing row, reports routeNum 1,
     * and takes the task id from the task rather than from the route. No merge routes are filled.
     */
    private TaskPanelRouteDTO getTaskEngineRoute(Long routeId, TaskExtendDTO task) {
        if (routeId == null) {
            return null;
        }
        Route route = routeMapper.selectById(routeId);
        if (route == null) {
            return null;
        }
        List<RouteDetailDTO> activities = routeService.getRouteDetailDTO(route, task.getTmTaskId(), task.getCompositionId(), task.getId());
        TaskPanelSelectRouteDTO taskPanelSelectRouteDTO = new TaskPanelSelectRouteDTO();
        taskPanelSelectRouteDTO.setRouteId(routeId);
        String routeName = routeService.changeRouteNamePre() + route.getRouteName().substring(2);
        taskPanelSelectRouteDTO.setRouteName(routeName);
        taskPanelSelectRouteDTO.setActivities(activities);
        taskPanelSelectRouteDTO.setTaskId(task.getId());
        TaskPanelRouteDTO taskPanelRouteDTO = new TaskPanelRouteDTO();
        taskPanelRouteDTO.setSelectRoute(taskPanelSelectRouteDTO);
        taskPanelRouteDTO.setRouteNum(1);
        return taskPanelRouteDTO;
    }

    //主任务面板置顶
    protected Boolean getIsPinning(Long taskId, AuthoredUser user) {
        // Pinning is stored against the main task, so a sub-task resolves to its main task id
        // first; for example, task 57 with mainTaskId 11 checks the pin for 11. The row is read by
        // id without a tenant filter, and mainTaskId must be non-null.
        Task taskData = taskMapper.selectById(taskId);
        Long mainTaskId = taskData.getMainTaskId() != 0 ? taskData.getMainTaskId() : taskId;
        List<TaskPinningUser> userList = bpmTaskPinningUserService.getByMainTaskIdAndUserId(user.getUserId(), mainTaskId, user.getTenantId());
        return CollectionUtils.isNotEmpty(userList);
    }

    /**
     * Builds a route from the theme-map phases instead of the route tables, throwing
     * KM_NOT_FIND_PHASES with the theme task id when there are none.
     */
    protected TaskPanelRouteV2DTO getTaskEngineRouteV2(TaskExtendDTO task) {
        TmTaskDefineResponseDTO getTask = themeMapService.getTask(task.getTmTaskId());
        List<TmTaskDefineResponseDTO.TmTaskCode> phases = getTask.getPhases();
        if (CollectionUtils.isEmpty(phases)) {
            throw ErrorCodeEnum.KM_NOT_FIND_PHASES.getBusinessExceptionWithArgs(task.getTmTaskId());
        }

        List<RouteItemDTO> activities = formatActivity(getTask, task);
        TaskPanelSelectRouteV2DTO taskPanelSelectRouteV2DTO = new TaskPanelSelectRouteV2DTO();
        // The route id is the current time in milliseconds and is not persisted here, so the id
        // changes on every call and two calls in the same millisecond share one.
        Long routeId = System.currentTimeMillis();
        taskPanelSelectRouteV2DTO.setRouteId(routeId);
        String routeName = "route" + routeId;
        taskPanelSelectRouteV2DTO.setRouteName(routeName);
        taskPanelSelectRouteV2DTO.setActivities(activities);
        taskPanelSelectRouteV2DTO.setTaskId(task.getId());
        TaskPanelRouteV2DTO taskPanelRouteV2DTO = new TaskPanelRouteV2DTO();
        taskPanelRouteV2DTO.setSelectRoute(taskPanelSelectRouteV2DTO);
        taskPanelRouteV2DTO.setRouteNum(1);
        return taskPanelRouteV2DTO;
    }

    /**
     * Turns each phase into a route item whose pass lists the codes seen so far; for example,
     * phases A, B, C give passes "A", "A,B" and "A,B,C". A null phase still adds an empty item and
     * does not extend the pass. Each non-null phase must have non-null taskCodes.
     */
    private List<RouteItemDTO> formatActivity(TmTaskDefineResponseDTO getTask, TaskExtendDTO task) {
        List<RouteItemDTO> activities = new ArrayList<>();
        List<TmTaskDefineResponseDTO.TmTaskCode> phases = getTask.getPhases();
        Map<String, String> taskNames = getTask.getTaskNames();
        if (taskNames == null) {
            taskNames = new HashMap<>();
        }
        String pass = "";
        for (TmTaskDefineResponseDTO.TmTaskCode tmTaskCode : phases) {
            RouteItemDTO routeItemDTO = new RouteItemDTO();
            if (tmTaskCode != null) {
                routeItemDTO.setId(tmTaskCode.getCode());
                routeItemDTO.setName(tmTaskCode.getName());
                routeItemDTO.setType(tmTaskCode.getType());
                if (StringUtils.isEmpty(pass)) {
                    pass += tmTaskCode.getCode();
                } else {
                    pass += "," + tmTaskCode.getCode();
                }
                routeItemDTO.setPass(pass);
                List<String> taskCodes = tmTaskCode.getTaskCodes();
                List<TaskPanelActivityDTO> tasks = new ArrayList<>();
                for (String taskCode : taskCodes) {
                    // 根据taskCode查询对应的活动及任务
                    List<TaskPanelActivityDTO> taskPanelActivityDTOList = activityMapper.selectActivityAndTaskByBpmActivityId(taskCode, task.getTmTaskId(), task.getId());
                    if (CollectionUtils.isEmpty(taskPanelActivityDTOList)) {
                        logger.info("taskCode{}对应的task为空", taskCode);
                        TaskPanelActivityDTO taskPanelActivityDTO = new TaskPanelActivityDTO();
                        taskPanelActivityDTO.setId(taskCode);
                        // Placeholder entry for a code with no rows: its name is "" when the map
                        // has an empty value, the mapped name when present, and null when the code
                        // is missing from taskNames.
                        taskPanelActivityDTO.setName(taskNames.containsKey(taskCode) && StringUtils.isEmpty(taskNames.get(taskCode)) ? "" : taskNames.get(taskCode));
                        tasks.add(taskPanelActivityDTO);
                        continue;
                    }

                    // Each call runs the full aggregation plus the sub-task source query and
                    // enrichment.
                    TaskPanelActivityDTO taskPanelActivityDTO = getTaskEngineTaskPanel(task, taskPanelActivityDTOList);
                    tasks.add(taskPanelActivityDTO);
                }
                routeItemDTO.setTaskCodes(tasks);
            }
            activities.add(routeItemDTO);
        }
        return activities;
    }


    public List<TaskExceptionDTO> getTaskEngineExceptionInfo(Long taskId, String taskCode) {
        // Delegates entirely to the PTM transform service.
        List<TaskExceptionDTO> taskExceptionDTOS = ptmTransformService.getTaskException(taskId, taskCode);
        return taskExceptionDTOS;
    }

    /**
     * Returns an empty list when the definition or its source detail action is missing or empty.
     * Otherwise it turns that action into a single open-task-window operation whose data action
     * comes from aglieService and whose buttons list is empty.
     */
    protected List buildSourceOpenWindowOperation(TaskExtendDTO task) {
        TmTaskDefineResponseDTO baseResultDTO = themeMapService.getTask(task.getTmTaskId());
        if (baseResultDTO == null || null == baseResultDTO.getSourceDetailAction() || baseResultDTO.getSourceDetailAction().isEmpty()) {
            return Collections.emptyList();
        }
        JSONObject sourceDetailAction = baseResultDTO.getSourceDetailAction();

        // Requires the call to run on a servlet request thread; outside one the request attributes
        // are null and the cast chain fails.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        ExecuteContext executeContext = buildExecuteContext(request, task.getTmTaskId());
        executeContext.setBusinessUnit(task.getBusinessUnit());
        // The JSONObject is converted to a plain Map through its JSON text, because
        // analysisQueryAction takes a Map.
        Map map = JsonUtils.jsonToObject(sourceDetailAction.toString(), Map.class);
        JSONObject getDataAction = (aglieService.analysisQueryAction(executeContext, map)).getResponse();

        JSONObject openWindowDefine = new JSONObject();
        openWindowDefine.put("getDataActions", Collections.singletonList(getDataAction));
        openWindowDefine.put("buttons", Collections.emptyList());

        JSONObject operation = new JSONObject();
        operation.put("operate", "open-task-window");
        operation.put("openWindowDefine", openWindowDefine);
        // The JSON round-trip returns plain Java maps and lists rather than net.sf.json objects.
        return Collections.singletonList(JsonUtils.jsonToObject(operation.toString(), Object.class));
    }

    /**
     * The context targets the project detail page for the theme-map project id, with a relation
     * tag of identity "charge" on that same id.
     */
    protected ExecuteContext buildExecuteContext(HttpServletRequest request, String tmProjectId) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request,
                TmPageName.PROJECT_DETAIL_NAME.getValue(), tmProjectId, null, Boolean.FALSE);

        RelationTag relationTag = new RelationTag();
        relationTag.setActivityId(tmProjectId);
        relationTag.setIdentity("charge");
        executeContext.setRelationTag(relationTag);
        return executeContext;
    }

    /**
     * Throws only when both tenant ids are non-empty and differ; for example, "t1" against "t2"
     * throws, while an empty id on either side passes without a check.
     */
    public void checkIsCrossTenantId(String tenantId, String targetTenantId) {
        if (StringUtils.isEmpty(targetTenantId) || StringUtils.isEmpty(tenantId)) {
            return;
        }
        if (!targetTenantId.equals(tenantId)) {
            throw ErrorCodeEnum.ATMC_CROSS_TENANT_ERROR_MSG.getBusinessException();
        }
    }

}
