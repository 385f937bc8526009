package com.drarenor.athena.atmc.project.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.clientstate.UserRefreshStateService;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.dao.TaskWorkitemMessageMapper;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.TaskWorkitemMessage;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.task.TaskExtendDTO;
import com.drarenor.athena.atmc.common.mongodb.MongodbService;
import com.drarenor.athena.atmc.dao.ReassignTraceMapper;
import com.drarenor.athena.atmc.dao.mongo.project.ProjectMongoMapper;
import com.drarenor.athena.atmc.domain.NewItemStatisticsInfo;
import com.drarenor.athena.atmc.common.enums.HistoryDataTypeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDeptEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectBusinessDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.ReassignTrace;
import com.drarenor.athena.atmc.http.restful.smartdata.SmartDataService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskGroupSettingDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.TaskPinningUserMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.TaskPinningUser;
import com.drarenor.athena.atmc.message.constant.PersonnelStructureEnum;
import com.drarenor.athena.atmc.common.mongodb.HistoryDataMongodbService;
import com.drarenor.athena.atmc.pinning.service.BpmTaskPinningUserService;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import com.drarenor.athena.atmc.project.model.PersonnelStructureVO;
import com.drarenor.athena.atmc.project.model.ProjectDeleteDTO;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.task.service.BpmTaskHandleService;
import com.github.pagehelper.util.StringUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.Collator;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * @Description: BPM主任务和卡片业务
 */
@Service
public class BpmProjectHandleService extends ProjectHandleParentService {

    /**
     * Builds project cards for BPM main tasks and the personnel tree, and deletes PTM projects
     * after recording history.
     */
    private static final Logger log = LoggerFactory.getLogger(BpmProjectHandleService.class);

    @Autowired
    ActivityMapper activityMapper;

    @Autowired
    TaskMapper taskMapper;

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private BpmTaskHandleService bpmTaskHandleService;

    @Autowired
    private UserRefreshStateService userRefreshStateService;

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private BpmTaskPinningUserService bpmTaskPinningUserService;

    @Autowired
    private PtmProjectTransformService ptmProjectTransformService;

    @Autowired
    private ProjectMongoMapper projectMongoMapper;

    @Autowired
    private ReassignTraceMapper reassignTraceMapper;

    @Resource
    private PtmService ptmService;

    @Resource
    private PtmProjectCardMapper ptmProjectCardMapper;

    @Resource
    private PtmBacklogMapper ptmBacklogMapper;

    @Resource
    private TaskPinningUserMapper taskPinningUserMapper;

    @Resource
    private TaskWorkitemMessageMapper taskWorkitemMessageMapper;

    @Resource
    private HistoryDataMongodbService historyDataMongodbService;

    @Resource
    private MongodbService mongodbService;

    @Resource
    private SmartDataService smartDataService;

    /**
     * This suffix is appended to directors' titles in empSort and cut off again in
     * getSelectEmpProjectInDepart. Both places rely on this exact string.
     */
    private static final String USER_NAME_SUFFIX = " (主管)";

    /**
     * 判断项目列表是否发生变更
     *
     * @param user
     * @param clientId
     * @return
     */
    public boolean getProjectListChanged(AuthoredUser user, String clientId) {
        // With no BPM main task the start is LocalDateTime.MIN, so any PTM card time wins below.
        LocalDateTime lastModifyDate = taskMapper.selectMainTaskLastModifyDate(user.getUserId(), user.getTenantId());
        if (lastModifyDate == null) {
            lastModifyDate = LocalDateTime.MIN;
        }
        //进入这里的如果同时存在bpm和ptm项目，需要去ptm侧获取最新的项目卡片状态的变更时间
        LocalDateTime ptmLastModifyDate = ptmTransformService.getProjectCardLastModifyTime(user.getUserId(), user.getTenantId());
        if (ptmLastModifyDate != null && ptmLastModifyDate.isAfter(lastModifyDate)) {
            lastModifyDate = ptmLastModifyDate;
        }
        // Without a clientId, or with no stored time for it, the answer is always "not changed".
        if (StringUtils.hasText(clientId) ) {
            Long lastTime = userRefreshStateService.getLastTime(clientId, "project");
            if (lastTime == null) {
                return false;
            }

            // The stored time is in epoch seconds, so the newest modify time is converted in the
            // JVM's default zone before comparing.
            return lastTime < lastModifyDate.atZone(ZoneId.systemDefault()).toEpochSecond();
        }
        return false;
    }

    /**
     * 查询当前用户和被代理人员最新的项目列表
     * @param user 当前用户
     * @param clientId 前端的客户端id
     * @return 返回项目列表
     */
    public List<ProjectCardDTO> getProjectList(AuthoredUser user, String clientId) {
       List<ProxyUserResp> proxyUserResps = getProxyTargetUsers(user.getUserId(), user.getToken());

        return getProjectList(user, clientId, false, proxyUserResps);
    }

    /**
     * 根据id查询项目信息
     * @param id 项目id
     * @return 返回项目信息
     */
    public ProjectCardDTO getProjectCardById(Long id) {
        // Any card fetched by id is shown as owned, with the owner taken from the person in
        // charge.
        ProjectCardDTO projectCardDTO = queryProjectById(id);
        if (projectCardDTO != null) {
            projectCardDTO.setIsOwner(true); //如果是负责人，显示
            projectCardDTO.setOwnerUserId(projectCardDTO.getPersonInCharge());
            projectCardDTO.setOwnerUserName(projectCardDTO.getPersonInChargeName());
        }

        return projectCardDTO;
    }

    /**
     * @param user                         当前用户
     * @param clientId                     前端的标识用户机器或者浏览器的唯一id
     * @param needFindStartChangedMainTaskId  是否需要查询子任务变更的主任务id
     * @param proxyUserResps               代理主任务的用户列表
     * @return 返回项目集合
     */
    public List<ProjectCardDTO> getProjectList(AuthoredUser user, String clientId, boolean needFindStartChangedMainTaskId, List<ProxyUserResp> proxyUserResps) {
        // userList is reused. It first holds only the current user and is cleared before the proxy
        // ids are added.
        List<String> userList = new ArrayList<>();
        userList.add(user.getUserId());
        List<ProjectCardDTO> result = new ArrayList<>();
        // 负责人的任务
        List<ProjectCardDTO> ownerProjects = queryProject(userList, user.getTenantId(), needFindStartChangedMainTaskId);

        if (CollectionUtils.isNotEmpty(ownerProjects)) {
            for (ProjectCardDTO projectCardDTO : ownerProjects) {
                projectCardDTO.setIsOwner(true); //如果是负责人，显示
                projectCardDTO.setHasAppPermission(true);
                projectCardDTO.setOwnerUserId(user.getUserId());
                projectCardDTO.setOwnerUserName(user.getUserName());

                result.add(projectCardDTO);
            }
        }

        if (CollectionUtils.isNotEmpty(proxyUserResps)) {
            userList.clear();
            for (ProxyUserResp proxyUserResp : proxyUserResps) {
                // The current user is skipped among proxy targets, so their own cards are not
                // fetched twice as proxy cards.
                if (Objects.equals(proxyUserResp.getUserId(), user.getUserId())) {
                    continue;
                }
                userList.add(proxyUserResp.getUserId());
            }

            if (CollectionUtils.isNotEmpty(userList)) {
                List<ProjectCardDTO> proxyProjects = queryProject(userList, user.getTenantId(), needFindStartChangedMainTaskId);

                for (ProjectCardDTO proxyProject : proxyProjects) {
                    // If no proxy entry matches the person in charge, an empty ProxyUserResp is
                    // used, leaving the owner id and name null.
                    ProxyUserResp proxyUserResp = proxyUserResps.stream().filter(x -> Objects.equals(x.getUserId(), proxyProject.getPersonInCharge())).findFirst().orElse(new ProxyUserResp());

                    proxyProject.setIsOwner(false); //如果不是负责人，显示
                    proxyProject.setHasAppPermission(true);
                    proxyProject.setOwnerUserId(proxyUserResp.getUserId());
                    proxyProject.setOwnerUserName(proxyUserResp.getUserName());

                    result.add(proxyProject);
                }
            }
        }

        //标志pinning标识
        List<Long> mainTaskIdList = bpmTaskPinningUserService.getMainTaskIdByPinningUser(user.getUserId(), user.getTenantId(), 1);
        // Pinned cards are appended as separate entries and are not merged with the owner or proxy
        // cards above. isOwner is not set on them.
        if (CollectionUtils.isNotEmpty(mainTaskIdList)) {
            List<ProjectCardDTO> pinningTaskList = queryProjectByIds(mainTaskIdList, user.getTenantId(), needFindStartChangedMainTaskId);
            for (ProjectCardDTO projectCardDTO : pinningTaskList) {
                projectCardDTO.setPinning(true);
                projectCardDTO.setHasAppPermission(true);
            }
            result.addAll(pinningTaskList);
        }

        // The stored time is read before registerClientId below, so hasDataChanged compares each
        // card against the previously stored value. A missing time or a time of 0 or less marks
        // nothing.
        if (StringUtils.hasText(clientId)) {
            Long lastTime = userRefreshStateService.getLastTime(clientId, "project");
            if (lastTime != null && lastTime > 0) {
                result.forEach(projectCardDTO -> {
                    if (projectCardDTO.getModifyDate() == null) {
                        return;
                    }

                    // Times are compared in epoch seconds, converting modifyDate in the JVM's
                    // default zone. Cards without a modifyDate are never flagged.
                    if (lastTime < projectCardDTO.getModifyDate().atZone(ZoneId.systemDefault()).toEpochSecond()) {
                        projectCardDTO.setHasDataChanged(true);
                    }
                });
            }
            userRefreshStateService.registerClientId(clientId, "project");
        }
        return result;
    }

    public Map getProjectCard(AuthoredUser user, long projectId, String tmActivityId) {
        Task task = taskMapper.selectPartialById(projectId);

        Map map = new HashMap();
        map.put("tmTaskId", task.getTmTaskId());
        map.put("id", tmActivityId);
        map.put("taskId", projectId);

        bpmTaskHandleService.setCheckSummary(map);
        return map;
    }

    public Map getProjectCardAbstract(AuthoredUser user, long projectId, String tmActivityId, boolean needHistoryInfo) {
        Task task = taskMapper.selectPartialById(projectId);
        // Ids not found in the BPM task table are resolved through the PTM side instead.
        if(task == null) {
            task = ptmTransformService.translateProjectOrProjectCard(projectId);
        }
        Map map = new HashMap();
        map.put("tmTaskId", task.getTmTaskId());
        map.put("id", tmActivityId);
        map.put("taskId", projectId);
        map.put("needHistoryInfo", needHistoryInfo);

        bpmTaskHandleService.setCheckSummaryAbstract(map);
        return map;
    }

    /**
     * 根据项目id查询项目信息
     * @param taskId 项目id
     * @return 返回项目信息
     */
    private ProjectCardDTO queryProjectById(long taskId) {
        TaskExtendDTO task = taskMapper.selectProjectById(taskId);
        if (task == null) {
            return null;
        }
        // One non-null task always yields exactly one card, so get(0) is safe here.
        ProjectCardDTO result = dealTasks(Arrays.asList(task), true).get(0);
        return result;
    }

    /**
     * 根据用户查询该用户负责的项目信息
     * @param userIds 用户id集合
     * @param tenantId 租户id
     * @param needFindStartChangedMainTaskId 是否需要查询子任务变更的主任务id
     * @return 该用户负责的项目信息集合
     */
    List<ProjectCardDTO> queryProject(List<String> userIds, String tenantId, boolean needFindStartChangedMainTaskId) {
        List<TaskExtendDTO> tasks = taskMapper.selectProjectByUser(userIds, tenantId);

        List<ProjectCardDTO> result = dealTasks(tasks, needFindStartChangedMainTaskId);

        return result;
    }

    /**
     * 根据项目id查询项目信息
     * @param idList 项目id
     * @param tenantId 租户id
     * @param needFindStartChangedMainTaskId 是否需要查询子任务变更的主任务id
     * @return 项目信息集合
     */
    private List<ProjectCardDTO> queryProjectByIds(List<Long> idList, String tenantId, boolean needFindStartChangedMainTaskId) {
        List<TaskExtendDTO> tasks = taskMapper.selectProjectByTaskId(idList, tenantId);

        List<ProjectCardDTO> result = dealTasks(tasks, needFindStartChangedMainTaskId);

        return result;
    }

    /**
     * 组装项目卡片信息
     * @param tasks 项目任务信息
     * @param needFindStartChangedMainTaskId 是否需要查询子任务变更的主任务id
     * @return 返回项目卡片信息
     */
    private List<ProjectCardDTO> dealTasks(List<TaskExtendDTO> tasks, boolean needFindStartChangedMainTaskId) {
        // Empty or null input returns a new empty list before any batch query runs.
        if (CollectionUtils.isEmpty(tasks)) {
            return new ArrayList<>();
        }

        List<Long> taskIds = tasks.stream().map(Task::getId).collect(Collectors.toList());
        List<Map<String, Object>> slowestActivityMap = activityMapper.getTaskSlowestActivity(taskIds);
        List<Map<String, Object>> exceptionActivityMap = activityMapper.getExceptionAndOverdueTask(taskIds);
        List<Long> reassignIds = this.getReassign(taskIds);

        Map<Long, Long> startChangedMainTaskIdMap = Maps.newHashMap();
        if (needFindStartChangedMainTaskId) {
            startChangedMainTaskIdMap.putAll(findStartChangedMainTaskIdMap(tasks));
        }
        List<String> tmProjectCodes = new ArrayList<>();
        List<ProjectCardDTO> result = tasks.stream().map(task -> {
            ProjectCardDTO projectCardDTO = ProjectCardDTO.builder()
                    .id(task.getId())
                    .createTime(task.getCreateTime())
                    .endTime(task.getEndTime())
                    .importance(task.getImportance() > 0)
                    .startTime(task.getStartTime())
                    .name(task.getName())
                    .emergency(task.getEmergency())
                    .subProjectCount(task.getSubTaskCount())
                    .subProjectFinishedCount(task.getSubTaskFinishedCount())
                    .changed(task.getStartChangedSubTaskId().equals(0L) ? !task.getChangedSum().equals(0L) : true)
                    .changedMainTaskId(startChangedMainTaskIdMap.get(task.getStartChangedSubTaskId()))
                    .taskCount(task.getActivityCount())
                    .readCount(task.getReadCount())
                    .tmTaskId(task.getTmTaskId())
                    .emergencyProjectCount(task.getMainTaskEmergencyCount())
                    .modifyDate(task.getLastModifyDate())
                    .projectName(task.getProjectName())
                    .tmPattern(task.getTmPattern())
                    .lastNewSourceIds(task.getLastNewSourceIds())
                    .engineType(task.getEngineType())
                    .personInCharge(task.getPersonInCharge())
                    .personInChargeName(task.getPersonInChargeName())
                    .summary(task.getSummary())
                    .historyMessage(task.getHistoryMessage())
                    .searchMessage(task.getSearchMessage())
                    .reassign(reassignIds.contains(task.getId()))
                    .build();
            // Collects distinct tmTaskIds in first-seen order for the batch reassign lookup below.
            if(tmProjectCodes.stream().filter(x->Objects.equals(x, projectCardDTO.getTmTaskId())).count() == 0){
                tmProjectCodes.add(projectCardDTO.getTmTaskId());
            }
            //设置文件上传算子的大数据列表
            if(!StringUtils.isEmpty(task.getMergeData())) {
                Map mergeData = JsonUtils.jsonToObject(task.getMergeData(), Map.class);
                if(MapUtils.isNotEmpty(mergeData) && mergeData.size() == 1) {
                    projectCardDTO.setMajorData(mergeData.values().stream().findFirst().get().toString());
                }
            }
            // A positive emergency count among the main task's items forces emergency to 1,
            // whatever the task's own value is.
            if (task.getMainTaskEmergencyCount() > 0) {
                projectCardDTO.setEmergency(1L);
            }
            // A card is important if the task itself is, or if any counted item is
            // (importanceCount > 0).
            if (!projectCardDTO.isImportance()) {
                projectCardDTO.setImportance(task.getImportanceCount() > 0);
            }

            List<Map<String, Object>> activityList = new ArrayList<>();
            projectCardDTO.setTasks(activityList);

            // Activities are matched to a card by the mainTaskId column of the batch results,
            // parsed as a long. Both lists were loaded once for all task ids above.
            List<Map<String, Object>> exceptions = exceptionActivityMap.stream().filter(execActivity -> (Long.parseLong(execActivity.get("mainTaskId").toString()) == task.getId()))
                    .collect(Collectors.toList());

            Optional<Map<String, Object>> slowest = slowestActivityMap.stream().filter(slowestActivity -> (Long.parseLong(slowestActivity.get("mainTaskId").toString()) == task.getId()))
                    .sorted(Comparator.comparing(BpmTaskHandleService::comparingByTmSequence)).findFirst();

            // Exception or overdue activities take precedence. Only when there are none is the
            // single slowest activity shown, meaning the first one after sorting by
            // comparingByTmSequence.
            if (!CollectionUtils.isEmpty(exceptions)) {
                activityList.addAll(exceptions);
            }
            else if (slowest.isPresent()) {
                activityList.add(slowest.get());
            }
            // This must run after the activity list is filled, since the exception and overdue
            // flags are derived from it.
            setProjectCardState(projectCardDTO);
            return projectCardDTO;
        }).collect(Collectors.toList());
        
        //支持BPMN主任务类型可否转派配置
        try {
            List<TmTaskDefineResponseDTO> projectCacheMap = themeMapService.getBatchTaskAssigns(tmProjectCodes);
            for (ProjectCardDTO projectCardDTO : result) {
                final Optional<TmTaskDefineResponseDTO> tmTaskDefineDTO = projectCacheMap.stream()
                        .filter(define -> Objects.equals(define.getTaskId(), projectCardDTO.getTmTaskId()))
                        .findFirst();
                if (tmTaskDefineDTO.isPresent()) {
                    projectCardDTO.setReAssignAble(tmTaskDefineDTO.get().getAssignConfig() != null ? tmTaskDefineDTO.get().getAssignConfig().getAssignAble() : false);
                }else {
                    projectCardDTO.setReAssignAble(Boolean.FALSE);
                }
            }
        } catch (Exception e) {
            log.warn("[项目列表可否转派] 出现异常：{},查询内容：{}", e, tmProjectCodes);
        }

        //卡片按钮读取动作配置
        for (ProjectCardDTO projectCardDTO : result) {
            // This is one theme map call per card, not batched. action is copied only when the
            // config has that key, and hiddenForUser defaults to false.
            TmTaskDefineResponseDTO taskDefine = themeMapService.getTask(projectCardDTO.getTmTaskId());
            if (taskDefine != null && taskDefine.getConfig() != null) {
                if (taskDefine.getConfig().containsKey("action")) {
                    projectCardDTO.setAction((Map) taskDefine.getConfig().get("action"));
                }
                projectCardDTO.setHiddenForUser(MapUtils.getBoolean(taskDefine.getConfig(), "hiddenForUser", Boolean.FALSE));
            }
        }

        Map<String, String> approveActivityNameMap = new HashMap<>();
        for (ProjectCardDTO project : result) {
            for (Map<String, Object> activity : project.getTasks()) {
                if ("APPROVAL".equals(activity.get("tmCategory"))) {
                    String tmTaskId = (String) activity.get("tmTaskId");
                    String tmActivityId = (String) activity.get("id");
                    String key = tmTaskId + '-' + tmActivityId;
                    // Sub titles are cached per tmTaskId-tmActivityId for this call only. A failed
                    // lookup is not cached, so the next activity with the same key calls the theme
                    // map again.
                    if (approveActivityNameMap.containsKey(key)) {
                        activity.put("subName", approveActivityNameMap.get(key));
                    } else {
                        try {
                            TmActivityResponseDTO themeActivity = themeMapService.getActivityAction(tmTaskId, tmActivityId, TmPageName.PROJECT_CARD_NAME.getValue());
                            activity.put("subName", themeActivity.getStartApproveActivityName());
                            approveActivityNameMap.put(key, themeActivity.getStartApproveActivityName());
                        } catch (Exception e) {
                            log.warn("[查询kg审核类型活动的子标题] 出现异常：{},查询内容：{}", e, tmProjectCodes);
                        }
                    }
                }
                // The keys are renamed only after the approval lookup above, because that lookup
                // still reads "id". After the loop, each activity map exposes tmActivityId and
                // projectId instead of id and taskId, and drops mainTaskId.
                activity.remove("mainTaskId");

                activity.put("tmActivityId", activity.get("id"));
                activity.remove("id");
                activity.put("projectId", activity.get("taskId"));
                activity.remove("taskId");
            }
        }

        return result;
    }

    /**
     * 查询已转派过的主任务id
     * @param projectIdList 主任务列表
     */
    private List<Long> getReassign(List<Long> projectIdList) {
        List<Long> reassignIds = Lists.newArrayList();
        // Only category 1 traces count. The id list is never empty here, because dealTasks returns
        // early on empty input.
        List<ReassignTrace> reassignTraceList = reassignTraceMapper.selectList(new QueryWrapper<ReassignTrace>().eq("category", 1).in("source_id", projectIdList));
        if (CollectionUtils.isNotEmpty(reassignTraceList)) {
            reassignIds = reassignTraceList.stream().map(ReassignTrace::getSourceId).collect(Collectors.toList());
        }
        return reassignIds;
    }

    /**
     * Same card building as dealTasks, but without the reassign marks, the reassignable flag,
     * action and hiddenForUser.
     */
    private List<ProjectCardDTO> dealTaskForMobile(List<TaskExtendDTO> tasks, boolean needFindStartChangedMainTaskId) {
        if (CollectionUtils.isEmpty(tasks)) {
            return new ArrayList<>();
        }
        List<String> tmProjectCodes = new ArrayList<>();
        // tmProjectCodes is filled by buildProjectCard and used here only in the warning log.
        List<ProjectCardDTO> result = buildProjectCard(tasks, needFindStartChangedMainTaskId, tmProjectCodes);

        Map<String, String> approveActivityNameMap = new HashMap<>();
        for (ProjectCardDTO project : result) {
            for (Map<String, Object> activity : project.getTasks()) {
                if ("APPROVAL".equals(activity.get("tmCategory"))) {
                    String tmTaskId = (String) activity.get("tmTaskId");
                    String tmActivityId = (String) activity.get("id");
                    String key = tmTaskId + '-' + tmActivityId;
                    if (approveActivityNameMap.containsKey(key)) {
                        activity.put("subName", approveActivityNameMap.get(key));
                    } else {
                        try {
                            TmActivityResponseDTO themeActivity = themeMapService.getActivityAction(tmTaskId, tmActivityId, TmPageName.PROJECT_CARD_NAME.getValue());
                            activity.put("subName", themeActivity.getStartApproveActivityName());
                            approveActivityNameMap.put(key, themeActivity.getStartApproveActivityName());
                        } catch (Exception e) {
                            log.warn("[查询kg审核类型活动的子标题] 出现异常：{},查询内容：{}", e, tmProjectCodes);
                        }
                    }
                }
                activity.remove("mainTaskId");

                activity.put("tmActivityId", activity.get("id"));
                activity.remove("id");
                activity.put("projectId", activity.get("taskId"));
                activity.remove("taskId");
            }
        }
        return result;
    }

    private List<ProjectCardDTO> buildProjectCard(List<TaskExtendDTO> tasks, boolean needFindStartChangedMainTaskId, List<String> tmProjectCodes) {

        List<Long> taskIds = tasks.stream().map(Task::getId).collect(Collectors.toList());
        List<Map<String, Object>> slowestActivityMap = activityMapper.getTaskSlowestActivity(taskIds);
        List<Map<String, Object>> exceptionActivityMap = activityMapper.getExceptionAndOverdueTask(taskIds);

        Map<Long, Long> startChangedMainTaskIdMap = Maps.newHashMap();
        if (needFindStartChangedMainTaskId) {
            startChangedMainTaskIdMap.putAll(findStartChangedMainTaskIdMap(tasks));
        }
        List<ProjectCardDTO> result = tasks.stream().map(task -> {
            ProjectCardDTO projectCardDTO = ProjectCardDTO.builder()
                    .id(task.getId())
                    .createTime(task.getCreateTime())
                    .endTime(task.getEndTime())
                    .importance(task.getImportance() > 0)
                    .startTime(task.getStartTime())
                    .name(task.getName())
                    .emergency(task.getEmergency())
                    .subProjectCount(task.getSubTaskCount())
                    .subProjectFinishedCount(task.getSubTaskFinishedCount())
                    .changed(task.getStartChangedSubTaskId().equals(0L) ? !task.getChangedSum().equals(0L) : true)
                    .changedMainTaskId(startChangedMainTaskIdMap.get(task.getStartChangedSubTaskId()))
                    .taskCount(task.getActivityCount())
                    .readCount(task.getReadCount())
                    .tmTaskId(task.getTmTaskId())
                    .emergencyProjectCount(task.getMainTaskEmergencyCount())
                    .modifyDate(task.getLastModifyDate())
                    .projectName(task.getProjectName())
                    .tmPattern(task.getTmPattern())
                    .lastNewSourceIds(task.getLastNewSourceIds())
                    .engineType(task.getEngineType())
                    .personInCharge(task.getPersonInCharge())
                    .personInChargeName(task.getPersonInChargeName())
                    .summary(task.getSummary())
                    .historyMessage(task.getHistoryMessage())
                    .searchMessage(task.getSearchMessage())
                    .build();
            if (tmProjectCodes.stream().filter(x -> Objects.equals(x, projectCardDTO.getTmTaskId())).count() == 0) {
                tmProjectCodes.add(projectCardDTO.getTmTaskId());
            }
            //设置文件上传算子的大数据列表
            if (!StringUtils.isEmpty(task.getMergeData())) {
                Map mergeData = JsonUtils.jsonToObject(task.getMergeData(), Map.class);
                if (MapUtils.isNotEmpty(mergeData) && mergeData.size() == 1) {
                    projectCardDTO.setMajorData(mergeData.values().stream().findFirst().get().toString());
                }
            }
            if (task.getMainTaskEmergencyCount() > 0) {
                projectCardDTO.setEmergency(1L);
            }
            if (!projectCardDTO.isImportance()) {
                projectCardDTO.setImportance(task.getImportanceCount() > 0);
            }

            List<Map<String, Object>> activityList = new ArrayList<>();
            projectCardDTO.setTasks(activityList);

            List<Map<String, Object>> exceptions = exceptionActivityMap.stream().filter(execActivity -> (Long.parseLong(execActivity.get("mainTaskId").toString()) == task.getId()))
                    .collect(Collectors.toList());

            Optional<Map<String, Object>> slowest = slowestActivityMap.stream().filter(slowestActivity -> (Long.parseLong(slowestActivity.get("mainTaskId").toString()) == task.getId()))
                    .sorted(Comparator.comparing(BpmTaskHandleService::comparingByTmSequence)).findFirst();

            if (!CollectionUtils.isEmpty(exceptions)) {
                activityList.addAll(exceptions);
            } else if (slowest.isPresent()) {
                activityList.add(slowest.get());
            }
            setProjectCardState(projectCardDTO);
            return projectCardDTO;
        }).collect(Collectors.toList());
        return result;
    }

    /**
     * 查询BPM子任务变更消息提示所归属的主任务id, 即找到非子任务变更消息提示的主任务或子任务
     * taskList为所有任务列表，如果是子任务变更且主任务id有值则为子任务
     *
     * @param tasks
     * @return
     */
    private Map<Long, Long> findStartChangedMainTaskIdMap(final List<TaskExtendDTO> tasks) {
        // Maps each startChangedSubTaskId to the main task that owns it. For example, with task 10
        // (a main task) in the list, id 10 maps to 10. Id 25, loaded from the table with
        // mainTaskId 10, maps to 10.
        HashMap<Long, Long> mainTaskMap = Maps.newHashMap();
        List<Long> startChangedSubTaskIdList =
                tasks.stream().filter(task -> task.getStartChangedSubTaskId() > 0L).map(Task::getStartChangedSubTaskId).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(startChangedSubTaskIdList)) {
            return mainTaskMap;
        }
        List<Long> needFindSubTaskIdList = Lists.newArrayList();
        for (Long startChangedSubTaskId : startChangedSubTaskIdList) {
            // An id that is itself one of the given top-level tasks (mainTaskId 0) maps to itself
            // without a database read.
            Optional<Long> mainTaskId = tasks.stream().filter(task -> startChangedSubTaskId.equals(task.getId()) && task.getMainTaskId() == 0).map(Task::getId).findFirst();
            if (mainTaskId.isPresent()) {
                mainTaskMap.put(startChangedSubTaskId, mainTaskId.get());
            } else {
                needFindSubTaskIdList.add(startChangedSubTaskId);
            }
        }
        if (CollectionUtils.isEmpty(needFindSubTaskIdList)) {
            return mainTaskMap;
        }
        // Ids missing from the table get no entry, so their cards get a null changedMainTaskId.
        List<Task> taskInfoList = taskMapper.selectBatchIds(needFindSubTaskIdList);
        taskInfoList.stream().forEach(task -> {
            // A loaded task with mainTaskId <= 0 is a main task and maps to itself. putIfAbsent
            // keeps the first mapping when an id repeats.
            if (task.getMainTaskId() <= 0L) {
                mainTaskMap.putIfAbsent(task.getId(), task.getId());
            } else {
                mainTaskMap.putIfAbsent(task.getId(), task.getMainTaskId());
            }
        });
        return mainTaskMap;
    }


    /**
     * 设置项目卡片状态，主要判断是否有卡片、活动超期
     *
     * @param projectCardDTO
     */
    void setProjectCardState(ProjectCardDTO projectCardDTO) {
        boolean hasException = false;
        boolean hasOverdue = false;
        for (Map<String, Object> task : projectCardDTO.getTasks()) {
            // The flags must be Boolean values, since they are cast to boolean when present.
            if (task.containsKey("exception") && (boolean) task.get("exception")) {
                hasException = true;
            }
            if (task.containsKey("overdue") && (boolean) task.get("overdue")) {
                hasOverdue = true;
            }
        }
        projectCardDTO.setException(hasException);
        projectCardDTO.setOverdue(hasOverdue);
    }

    /**
     * 通过taskId或者backlogId获取mainTaskId获取对应项目信息
     *
     * @param id
     * @param type
     * @return
     */
    public ProjectCardDTO getMainTaskById(String id, String type) {
        if (StringUtil.isEmpty(id)) {
            return null;
        }
        String taskId = id;
        // For type "activity", id is a backlog id resolved to its task id. If the backlog is
        // missing, id is used as a task id as it stands.
        if ("activity".equals(type)) {
            Backlog backlog = backlogMapper.selectById(id);
            if (backlog != null) {
                taskId = backlog.getTaskId().toString();
            }
        }
        Task task = taskMapper.selectById(taskId);
        // A sub task is replaced by its main task, and a missing main task leads to null below.
        if (task != null && task.getMainTaskId() != 0) {
            Task mainTask = taskMapper.selectById(task.getMainTaskId());
            task = mainTask;
        }
        if (task == null) {
            return null;
        }
        TaskExtendDTO project = taskMapper.getProjectByTaskId(task.getId());
        if (project == null) {
            return null;
        }
        List<TaskExtendDTO> projectList = new ArrayList<>();
        projectList.add(project);
        // Built with the mobile path, so changedMainTaskId, reassign and action configuration are
        // not filled in.
        List<ProjectCardDTO> resultList = dealTaskForMobile(projectList, false);
        return resultList.get(0);
    }

    /**
     * 查询项目下的BPM活动
     *
     * @param projectId
     * @return
     */
    public List<Map> getTaskList(Long projectId) {
        return backlogMapper.selectProcessingTaskByProjectId(projectId);
    }

    /**
     * 项目新增数量统计
     *
     * @param user
     * @return
     */
    public NewItemStatisticsInfo getProjectNewItemStatisticsInfo(AuthoredUser user) {
        NewItemStatisticsInfo newItemInfo = new NewItemStatisticsInfo();
        //未读新增活动数
        int unreadBacklogCount = bpmActivityWorkitemMapper.selectUnreadCount(user.getUserId(), user.getTenantId());
        newItemInfo.setUnreadBacklogCount(unreadBacklogCount);
        //未读新增项目数
        int unreadTaskCount = taskMapper.selectUnreadCount(user.getUserId(), user.getTenantId());
        newItemInfo.setUnreadTaskCount(unreadTaskCount);

        return newItemInfo;
    }

    /**
     * 查询指定的BPM任务的分组配置
     *
     * @param map 参数
     * @return 返回配置
     */
    public Map<String, TmTaskGroupSettingDTO> getProjectGroupSetting(Map<String, Object> map) {
        // Each code that fails is logged and left out of the result, so the map can hold fewer
        // keys than requested.
        List<String> list = (List<String>) map.get("tmProjectIds");
        Map<String, TmTaskGroupSettingDTO> resultMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(list)) {
            for (String tmProjectCode : list) {
                try {
                    TmTaskDefineResponseDTO result = themeMapService.getTask(tmProjectCode);
                    resultMap.put(tmProjectCode, result.getGroupSetting());
                } catch (Exception e) {
                    log.warn(e.getMessage(), e);
                }
            }
        }
        return resultMap;
    }

    /**
     * 查询指定部门的的任务列表
     *
     * @param user
     * @return
     */
    public List<ProjectCardDTO> getProjectListInDepart(AuthoredUser user) {
        List<ProjectCardDTO> result = new ArrayList<>();

        // Non-directors get an empty list. Cards whose person in charge is not one of the
        // director's employees are dropped.
        if (!eocService.isDeptDirector(user.getUserId())) {
            return result;
        }

        List<EocDeptEmployeeDTO> employeeDTOList = eocService.getUserByDirectorId(user.getUserId());
        List<String> userIdList = new ArrayList<>();
        for (EocDeptEmployeeDTO employeeDTO : employeeDTOList) {
            if (Objects.equals(employeeDTO.getUserId(), user.getUserId())) {
                continue;
            }
            userIdList.add(employeeDTO.getUserId());
        }

        if (CollectionUtils.isNotEmpty(userIdList)) {

            List<ProjectCardDTO> proxyProjects = queryProject(userIdList, user.getTenantId(), false);
            for (ProjectCardDTO projectCardDTO : proxyProjects) {
                Optional<EocDeptEmployeeDTO> employeeOption = employeeDTOList.stream().filter(x -> Objects.equals(x.getUserId(), projectCardDTO.getPersonInCharge())).findFirst();
                if (employeeOption.isPresent()) {
                    EocDeptEmployeeDTO employeeDTO = employeeOption.get();
                    projectCardDTO.setIsOwner(false); //如果不是负责人，显示
                    projectCardDTO.setOwnerUserId(employeeDTO.getUserId());
                    projectCardDTO.setOwnerUserName(employeeDTO.getUserName());

                    result.add(projectCardDTO);
                }
            }
        }

        return result;
    }

    /**
     * 根据用户id以及租户id来获取该用户的所有项目卡片
     *
     * @param userIdList      用户id列表
     * @param tenantId        租户id
     * @param selectEmployees 选择负责人的人员信息
     * @return 返回项目卡片列表
     */
    List<ProjectCardDTO> getProjectCardByUserIdAndTenantId(List<String> userIdList,
                                                           String tenantId, List<PersonnelStructureDTO> selectEmployees) {
        List<ProjectCardDTO> projectCardDTOList = new ArrayList<>();
        List<ProjectCardDTO> proxyProjects = queryProject(userIdList, tenantId, false);
        for (ProjectCardDTO projectCardDTO : proxyProjects) {

            // If the person in charge is not among the selected employees, an empty DTO is used,
            // leaving the owner id and name null.
            Optional<PersonnelStructureDTO> peronOption = selectEmployees.stream().filter(x -> Objects.equals(x.getUserId(), projectCardDTO.getPersonInCharge())).findFirst();
            PersonnelStructureDTO personnelStructureDTO = new PersonnelStructureDTO();
            if (peronOption.isPresent()) {
                personnelStructureDTO = peronOption.get();
            }
            projectCardDTO.setIsOwner(false); //如果不是负责人，显示
            projectCardDTO.setHasAppPermission(true);
            projectCardDTO.setOwnerUserId(personnelStructureDTO.getUserId());
            projectCardDTO.setOwnerUserName(personnelStructureDTO.getTitle());

            projectCardDTOList.add(projectCardDTO);
        }

        return projectCardDTOList;
    }

    /**
     * 获取企业人员结构,并且聚合部门人员数量
     *
     * @param user 当期登录用户
     * @return 企业人员结构
     */
    public PersonnelStructureVO getPersonnelStructure(AuthoredUser user) {
        PersonnelStructureVO result = new PersonnelStructureVO();
        AtomicInteger empTotal = new AtomicInteger(0);
        List<PersonnelStructureDTO> allDepartment = getAllDepartment();
        if (CollectionUtils.isEmpty(allDepartment)) {
            return new PersonnelStructureVO(new AtomicInteger(0), new ArrayList(), new ArrayList());
        }

        String userId = user.getUserId();
        List<PersonnelStructureDTO> memberList = queryDeptMembers(userId);
        //筛选出当前部门主管下面的成员信息
        List<PersonnelStructureDTO> directorMemberList = getUserByDirectorId(allDepartment, memberList, user);
        // Subordinates found through the director relation are merged in before departments are
        // filtered, so their departments stay in the tree.
        memberList.addAll(directorMemberList);

        List<PersonnelStructureDTO> effectiveDepartList = filterEmptyDepart(allDepartment, memberList);
        // The empty check comes after filtering. With no members, a zeroed structure is returned
        // instead of a tree.
        if (memberList.isEmpty()) {
            return new PersonnelStructureVO(new AtomicInteger(0), new ArrayList(), new ArrayList());
        }

        List<PersonnelStructureDTO> personnelStructure = buildPersonnelStructure(effectiveDepartList, memberList, empTotal);

        // Only members of root departments (parentSid "0") are preselected.
        List<PersonnelStructureDTO> defaultSelectedEmp = defaultSelectedEmp(effectiveDepartList, memberList);

        result.setData(personnelStructure);
        result.setMembersTotal(empTotal);
        result.setDefaultSelectEmp(defaultSelectedEmp);

        return result;
    }

    /**
     * 备份 只查询用户所在部门的直接成员信息
     *
     * @param user 当期登录用户
     * @return 企业人员结构
     */
    public PersonnelStructureVO getPersonnelStructureOld(AuthoredUser user) {
        PersonnelStructureVO result = new PersonnelStructureVO();
        AtomicInteger empTotal = new AtomicInteger(0);
        List<PersonnelStructureDTO> allDepartment = getAllDepartment();
        if (CollectionUtils.isEmpty(allDepartment)) {
            return new PersonnelStructureVO(new AtomicInteger(0), new ArrayList(), new ArrayList());
        }

        String userId = user.getUserId();
        List<PersonnelStructureDTO> memberList = queryDeptMembers(userId);
        List<PersonnelStructureDTO> effectiveDepartList = filterEmptyDepart(allDepartment, memberList);
        if (memberList.isEmpty()) {
            return new PersonnelStructureVO(new AtomicInteger(0), new ArrayList(), new ArrayList());
        }

        List<PersonnelStructureDTO> personnelStructure = buildPersonnelStructure(effectiveDepartList, memberList, empTotal);

        List<PersonnelStructureDTO> defaultSelectedEmp = defaultSelectedEmp(effectiveDepartList, memberList);

        result.setData(personnelStructure);
        result.setMembersTotal(empTotal);
        result.setDefaultSelectEmp(defaultSelectedEmp);

        return result;
    }

    /**
     * 过滤掉空的部门
     * 如:A>B==>C    B>D==>E 只会生成A>B和B>D, A>C和B>E不会生成
     *
     * @param allDepartment
     * @param memberList
     * @return
     */
    private List<PersonnelStructureDTO> filterEmptyDepart(List<PersonnelStructureDTO> allDepartment, List<PersonnelStructureDTO> memberList) {
        // Keeps every department that directly holds a member, plus all of its ancestors. The
        // TreeSet removes duplicates by departSid, so the result is ordered by departSid.
        Map<String, List<PersonnelStructureDTO>> memberDeptInfo = memberList.stream().collect(Collectors.groupingBy(PersonnelStructureDTO::getDepartSid));
        // departSid must be unique across departments, because toMap without a merge function
        // throws on a duplicate key.
        Map<String, PersonnelStructureDTO> allDepartInfo = allDepartment.stream().collect(Collectors.toMap(PersonnelStructureDTO::getDepartSid, x -> x));
        Set<String> departIdList = memberDeptInfo.keySet();
        List<PersonnelStructureDTO> resultList = new ArrayList<>();
        for (String tempDepartId : departIdList) {
            findParentDepart(tempDepartId, allDepartInfo, resultList);
        }
        return resultList.stream().collect(
                Collectors.collectingAndThen(
                        Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(PersonnelStructureDTO::getDepartSid))), ArrayList::new)
        );
    }

    /**
     * Walks up the parentSid links until it reaches a sid that is not a known department, such as
     * the root parent "0". The parent links must not form a cycle, or this recursion never ends.
     */
    private void findParentDepart(String departSid, Map<String, PersonnelStructureDTO> allDepartInfo, List<PersonnelStructureDTO> resultList) {
        //allDepartInfo不包含departSid, 则说明到了顶端
        if (!allDepartInfo.containsKey(departSid)) {
            return;
        }
        PersonnelStructureDTO parentDepart = allDepartInfo.get(departSid);
        resultList.add(parentDepart);
        findParentDepart(parentDepart.getParentSid(), allDepartInfo, resultList);
    }

    /**
     * 查询用户的所有部门信息
     *
     * @param userId 用户id
     * @return 返回用户的所有部门信息
     */
    public List<PersonnelStructureDTO> queryDeptMembers(String userId) {

        JSONArray memberArr = eocService.queryUserDepartmentInfo(userId);
        List<PersonnelStructureDTO> list = new ArrayList<>();
        // A null answer from the service gives an empty list.
        if (null == memberArr) {
            return list;
        }
        for (int i = 0; i < memberArr.size(); i++) {
            JSONObject jsonObject = memberArr.getJSONObject(i);
            // The current user is left out of the member list. A person in two departments appears
            // once per department, with distinct keys.
            if (userId.equals(jsonObject.getString("userId"))) {
                continue;
            }
            PersonnelStructureDTO employee = PersonnelStructureDTO.builder()
                    .userId(jsonObject.getString("userId"))
                    .userSid(jsonObject.getString("sid"))
                    .departSid(jsonObject.getString("deptSid"))
                    .title(jsonObject.getString("userName"))
                    .directorId(jsonObject.getString("directorId"))
                    .type(PersonnelStructureEnum.EMPLOYEE.getType())
                    .parentSid(jsonObject.getString("deptParentSid"))
                    .isLeaf(true)
                    .build();
            employee.setKey(employee.getUserId() + employee.getDepartSid());
            list.add(employee);
        }
        return list;
    }

    /**
     * 获取默认选中的人员（顶级部门的成员）
     *
     * @param allDepartment
     * @param memberList
     */
    private List<PersonnelStructureDTO> defaultSelectedEmp(List<PersonnelStructureDTO> allDepartment, List<PersonnelStructureDTO> memberList) {
        Map<String, List<PersonnelStructureDTO>> memberDeptInfo = memberList.stream().collect(Collectors.groupingBy(PersonnelStructureDTO::getDepartSid));
        List<PersonnelStructureDTO> defaultSelectedEmp = new ArrayList<>();
        for (PersonnelStructureDTO personnelStructure : allDepartment) {
            //存在parent_Sid为0 只有A,没有B, 就会导致A部门的员工不能作为默认选中的人员
            if (personnelStructure.getParentSid().equals("0")) {
                List<PersonnelStructureDTO> membersOfTheDepartment = getMembersOfTheDepartment(personnelStructure, memberDeptInfo);
                if (CollectionUtils.isNotEmpty(membersOfTheDepartment)) {
                    defaultSelectedEmp.addAll(membersOfTheDepartment);
                }
            }
        }
        return defaultSelectedEmp;
    }

    /**
     * 构建人员结构树
     *
     * @param allDepartment
     * @param memberList
     * @param count
     * @return
     */
    private List<PersonnelStructureDTO> buildPersonnelStructure(List<PersonnelStructureDTO> allDepartment, List<PersonnelStructureDTO> memberList, AtomicInteger count) {
        // Only departments with parentSid "0" become roots. A department whose chain does not
        // reach such a root appears nowhere in the tree.
        Map<String, List<PersonnelStructureDTO>> departParentGroup = allDepartment.stream().collect(Collectors.groupingBy(PersonnelStructureDTO::getParentSid));
        Map<String, List<PersonnelStructureDTO>> memberDeptInfo = memberList.stream().collect(Collectors.groupingBy(PersonnelStructureDTO::getDepartSid));
        List<PersonnelStructureDTO> treeList = new ArrayList<>();
        for (PersonnelStructureDTO personnelStructure : allDepartment) {
            if (personnelStructure.getParentSid().equals("0")) {
                treeList.add(personnelStructure);
                personnelStructure.setChildren(findChildren(personnelStructure, departParentGroup, memberDeptInfo, count));
            }
        }
        return treeList;
    }

    /**
     * 逐级递归获取当前部门下面的子级部门和成员
     *
     * @param parent
     * @param departParentGroup 部门分组 parent_sid为key
     * @param memberDeptInfo    部门信息  department_sid为key
     * @param count
     * @return
     */
    private List<PersonnelStructureDTO> findChildren(PersonnelStructureDTO parent,
                                                     Map<String, List<PersonnelStructureDTO>> departParentGroup, Map<String, List<PersonnelStructureDTO>> memberDeptInfo, AtomicInteger count) {

        // Members come first, sorted with the director on top, followed by sub departments. count
        // grows by the member count at every level, so it ends as the total across the tree.
        List<PersonnelStructureDTO> childList = new ArrayList<>();
        List<PersonnelStructureDTO> membersOfTheDepartment = getMembersOfTheDepartment(parent, memberDeptInfo);

        childList.addAll(membersOfTheDepartment);
        count.addAndGet(membersOfTheDepartment.size());

        List<PersonnelStructureDTO> childDepartList = departParentGroup.get(parent.getDepartSid());
        if (CollectionUtils.isEmpty(childDepartList)) {
            return childList;
        }

        childDepartList.forEach((childDepart) -> {
            childList.add(childDepart);
            childDepart.setChildren(findChildren(childDepart, departParentGroup, memberDeptInfo, count));
        });

        return childList;
    }

    /**
     * 获取指定部门的人员
     *
     * @param department     部门信息
     * @param memberDeptInfo 所有部门的人员信息
     * @return 返回指定部门的人员信息
     */
    private List<PersonnelStructureDTO> getMembersOfTheDepartment(PersonnelStructureDTO department, Map<String, List<PersonnelStructureDTO>> memberDeptInfo) {
        // A department without members gets a new empty list, and nothing is sorted.
        if (!memberDeptInfo.containsKey(department.getDepartSid())) {
            return new ArrayList<>();
        }
        List<PersonnelStructureDTO> employeeEntities = memberDeptInfo.get(department.getDepartSid());
        //各个部门成员排序
        empSort(employeeEntities, department);
        return employeeEntities;
    }

    /**
     * 按中文注音排序 同时将主管置顶显示并为主管名字打上主管标记
     *
     * @param employeeEntities
     * @param department
     */
    private void empSort(List<PersonnelStructureDTO> employeeEntities, PersonnelStructureDTO department) {
        // The director is found by userId against the department's directorId before sorting.
        // After sorting, the director is moved to index 0 with the suffix appended.
        Optional<PersonnelStructureDTO> optional = employeeEntities.stream().filter(p -> Objects.equals(p.getUserId(), department.getDirectorId())).findFirst();
        //部门成员按中文注音排序
        Collections.sort(employeeEntities, (o1, o2) -> {
            // Names are sorted with a Chinese-locale Collator, not by code point.
            return Collator.getInstance(Locale.CHINESE).compare(o1.getTitle(), o2.getTitle());
        });
        if (optional.isPresent()) {
            PersonnelStructureDTO directEmp = optional.get();
            // The title is changed on the shared DTO itself, so every list holding this object
            // sees the suffixed name.
            directEmp.setTitle(directEmp.getTitle() + USER_NAME_SUFFIX);
            employeeEntities.remove(directEmp);
            employeeEntities.add(0, directEmp);
        }
    }

    /**
     * 查询该租户下的所有部门
     *
     * @return 返回部门信息
     */
    private List<PersonnelStructureDTO> getAllDepartment() {
        // Each department's key is its departSid, while members use userId + departSid.
        JSONArray departmentArray = eocService.queryCurrentTenantAllDepartment();
        List<PersonnelStructureDTO> departmentEntities = new ArrayList<>();
        for (int i = 0; i < departmentArray.size(); i++) {
            JSONObject jsonObject = departmentArray.getJSONObject(i);
            PersonnelStructureDTO department = PersonnelStructureDTO.builder()
                    .departSid(jsonObject.getString("sid"))
                    .title(jsonObject.getString("name"))
                    .directorId(jsonObject.getString("directorId"))
                    .type(PersonnelStructureEnum.DEPARTMENT.getType())
                    .parentSid(jsonObject.getString("parentSid"))
                    .isLeaf(false)
                    .deptId(jsonObject.getString("id"))
                    .build();

            department.setKey(department.getDepartSid());
            departmentEntities.add(department);

        }
        return departmentEntities;
    }

    /**
     * 查询指定部门的的任务列表
     *
     * @param personnelStructures 人员树结构
     * @param user                当前用户
     * @return 项目卡片
     */
    public List<ProjectCardDTO> getSelectEmpProjectInDepart(List<PersonnelStructureDTO> personnelStructures, AuthoredUser user) {
        List<ProjectCardDTO> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(personnelStructures)) {
            return result;
        }
        // Only EMPLOYEE nodes are used, and the current user is skipped. handleAgentInfo runs even
        // when the result is empty.
        List<PersonnelStructureDTO> selectEmployees = personnelStructures.stream().filter(p -> p.getType().equals(PersonnelStructureEnum.EMPLOYEE.getType())).collect(Collectors.toList());
        List<String> userIdList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(selectEmployees)) {
            for (PersonnelStructureDTO selectEmployee : selectEmployees) {
                if (user.getUserId().equals(selectEmployee.getUserId())) {
                    continue;
                }
                String userName = selectEmployee.getTitle();
                // Everything from the first occurrence of the suffix is cut, in place on the
                // caller's DTO. This lets the owner name set later carry no suffix.
                if (userName.contains(USER_NAME_SUFFIX)) {
                    selectEmployee.setTitle(userName.substring(0, userName.indexOf(USER_NAME_SUFFIX)));
                }
                userIdList.add(selectEmployee.getUserId());
            }
            if (CollectionUtils.isNotEmpty(userIdList)) {
                List<ProjectCardDTO> projectCardDTOList = getProjectCardByUserIdAndTenantId(userIdList, user.getTenantId(), selectEmployees);
                if (CollectionUtils.isNotEmpty(projectCardDTOList)) {
                    result.addAll(projectCardDTOList);
                }
            }
        }
        handleAgentInfo(user, result);

        return result;
    }

    /**
     * 根据用户的主管信息,查询他主管下的下属信息
     *
     * @param allDepartment 所有部门信息
     * @param memberList    所有人员信息
     * @param user          当前登录用户
     * @return 主管下属信息
     */
    private List<PersonnelStructureDTO> getUserByDirectorId(
            List<PersonnelStructureDTO> allDepartment,
            List<PersonnelStructureDTO> memberList,
            AuthoredUser user) {
        //返回结果集合
        List<PersonnelStructureDTO> resultList = new ArrayList<>();
        //所有部门数据map key:deptId
        Map<String, PersonnelStructureDTO> allDepartmentMap = allDepartment
                .stream()
                .collect(Collectors.toMap(PersonnelStructureDTO::getDeptId, Function.identity(), (oldValue, newValue) -> oldValue));
        log.info("getUserByDirectorId-allDepartmentMap:{}", JsonUtils.objectToString(allDepartmentMap));
        //已有人员key集合:userId+departSid
        List<String> memberKeyList = memberList.stream().map(PersonnelStructureDTO::getKey).collect(Collectors.toList());
        log.info("getUserByDirectorId-memberKeyList:{}", JsonUtils.objectToString(memberKeyList));
        //重新查询主管下属信息
        List<EocDeptEmployeeDTO> employeeDTOList = eocService.getUserByDirectorId(user.getUserId());
        log.info("getUserByDirectorId-employeeDTOList:{}", JsonUtils.objectToString(employeeDTOList));
        if (CollectionUtils.isNotEmpty(employeeDTOList)) {
            //主管下属员工集合  employeeDTO：主管下属
            //key集合:userId+departSid 多余的排除掉
            for (EocDeptEmployeeDTO eocDeptEmployeeDTO : employeeDTOList) {
                if (Objects.equals(eocDeptEmployeeDTO.getUserId(), user.getUserId())) {
                    continue;
                }
                PersonnelStructureDTO deptMap = allDepartmentMap.get(eocDeptEmployeeDTO.getDeptId());
                //找不到部门直接跳过
                if (null == deptMap) {
                    continue;
                }
                //已经在数组里了直接跳过
                if (memberKeyList.contains(eocDeptEmployeeDTO.getUserId() + deptMap.getDepartSid())) {
                    continue;
                }
                PersonnelStructureDTO employee = PersonnelStructureDTO.builder()
                        .userId(eocDeptEmployeeDTO.getUserId())
                        .departSid(deptMap.getDepartSid())
                        .title(eocDeptEmployeeDTO.getUserName())
                        .directorId(deptMap.getDirectorId())
                        .type(PersonnelStructureEnum.EMPLOYEE.getType())
                        .parentSid(deptMap.getParentSid())
                        .isLeaf(true)
                        .build();
                employee.setKey(employee.getUserId() + employee.getDepartSid());
                resultList.add(employee);
            }
        }
        return resultList;
    }

    /**
     * 删除项目
     * @param user user
     * @param projectDeleteDTO projectDeleteDTO
     */
    public void delete(AuthoredUser user, ProjectDeleteDTO projectDeleteDTO) {

        // Order matters. The PTM business data is fetched first because it supplies every id list
        // used below. The local rows are recorded to history before they are deleted, since
        // recording reads them back. The smart data entries are cleared last.
        log.info("[project-delete] delete project start , processSerialNumber = {} , userId = {} , tenantId = {}", projectDeleteDTO.getProcessSerialNumber(), user.getUserId(), user.getTenantId());
        PtmProjectBusinessDTO projectBusiness = ptmService.getProjectBusinessByProcessSerNum(projectDeleteDTO.getProcessSerialNumber());
        log.info("[project-delete] getProjectBusinessByProcessSerNum end ,processSerialNumber = {} ,result = {}", projectDeleteDTO.getProcessSerialNumber(), JsonUtils.objectToString(projectBusiness));
        if (null == projectBusiness || null == projectBusiness.getProjectCardId()) {
            // A missing business record or projectCardId aborts before anything is deleted.
            throw BusinessException.create(500, "invalid processSerialNumber");
        }
        //执行PTM的项目删除方法
        log.info("[project-delete] execute PTM delete , processSerialNumber = {}", projectDeleteDTO.getProcessSerialNumber());
        // The PTM deletion runs before the local steps, and a failure in a later step does not
        // undo it within this method.
        ptmService.deleteProjectByProcessSerNum(projectDeleteDTO.getProcessSerialNumber());
        //记录项目数据
        log.info("[project-delete] record deleted data , processSerialNumber = {}, projectBusiness = {},  user = {}", projectDeleteDTO.getProcessSerialNumber(), JsonUtils.objectToString(projectBusiness), JsonUtils.objectToString(user));
        recordDeleteData(projectBusiness, user, projectDeleteDTO);
        //删除ptm表数据+task_pinning_user
        log.info("[project-delete] execute atmc deleted data , projectBusiness = {},  user = {}", JsonUtils.objectToString(projectBusiness), JsonUtils.objectToString(user));
        executeDeleteData(projectBusiness, user);
        //执行数据比较中的项目删除
        log.info("[project-delete] execute SD delete dataComparison , activityIdList = {}, projectIdList = {}, tenantId = {}",
                JsonUtils.objectToString(projectBusiness.getActivityIdList()),
                JsonUtils.objectToString(projectBusiness.getProjectIdList()),
                user.getTenantId());
        executeDeleteSdData(projectBusiness.getActivityIdList(), projectBusiness.getProjectIdList(), user.getTenantId());
        log.info("[project-delete] delete project end , processSerialNumber = {} , userId = {} , tenantId = {}", projectDeleteDTO.getProcessSerialNumber(), user.getUserId(), user.getTenantId());
    }

    /**
     * 执行数据比较删除
     * @param activityIdList activityIdList
     * @param projectIdList projectIdList
     * @param tenantId tenantId
     */
    private void executeDeleteSdData(List<Long> activityIdList, List<Long> projectIdList, String tenantId) {
        // Project ids are removed under type "task" and activity ids under type "activity". Both
        // are passed as strings, and an empty or null list makes no call.
        if (CollectionUtil.isNotEmpty(projectIdList)) {
            smartDataService.deleteDataComparison(tenantId, "task", projectIdList.stream().map(String::valueOf).collect(Collectors.toList()));
        }
        if (CollectionUtil.isNotEmpty(activityIdList)) {
            smartDataService.deleteDataComparison(tenantId, "activity", activityIdList.stream().map(String::valueOf).collect(Collectors.toList()));
        }
    }

    /**
     * 执行项目删除
     * @param projectBusiness projectBusiness
     * @param user user
     */
    private void executeDeleteData(PtmProjectBusinessDTO projectBusiness, AuthoredUser user) {
        //删除ptm项目数据
        log.info("[project-delete] delete ptm_project_card, projectCardId = {}, tenantId = {}", projectBusiness.getProjectCardId(), user.getTenantId());
        deletePtmProjectCard(projectBusiness.getProjectCardId(), user.getTenantId());
        //删除ptm活动数据
        log.info("[project-delete] delete ptm_backlog, backlogIdList = {}, tenantId = {}", JsonUtils.objectToString(projectBusiness.getBacklogIdList()), user.getTenantId());
        deletePtmBacklog(projectBusiness.getBacklogIdList(), user.getTenantId());
        //删除pinning消息
        log.info("[project-delete] delete task_pinning_user, projectCardId = {}, tenantId = {}", projectBusiness.getProjectCardId(), user.getTenantId());
        deleteTaskPinningUser(projectBusiness.getProjectCardId(), user.getTenantId());
        //删除卡片消息
        log.info("[project-delete] delete ptm_project_card, projectCardId = {}, backlogIdList = {}, tenantId = {}", projectBusiness.getProjectCardId(), JsonUtils.objectToString(projectBusiness.getBacklogIdList()), user.getTenantId());
        deleteTaskWorkitemMessage(projectBusiness.getProjectCardId(), projectBusiness.getBacklogIdList(), user.getTenantId());
        //删除mongodb项目/活动历史消息
        log.info("[project-delete] delete atmc_Bk, workItemIdList = {}, projectIdList = {}, tenantId = {}", JsonUtils.objectToString(projectBusiness.getWorkItemIdList()), JsonUtils.objectToString(projectBusiness.getProjectIdList()), user.getTenantId());
        deleteAtmcBk(projectBusiness.getWorkItemIdList(), projectBusiness.getProjectIdList(), user.getTenantId());
    }

    /**
     * @param workItemIdList workItemIdList
     * @param projectIdList projectIdList
     * @param tenantId tenantId
     */
    private void deleteAtmcBk(List<Long> workItemIdList, List<Long> projectIdList, String tenantId) {
        // Activity history is stored with type "workitem" keyed by work item id, and project
        // history with type "task" keyed by project id. The record step uses the same conditions.
        if(CollectionUtil.isNotEmpty(workItemIdList)){
            //activity
            Criteria criteria = Criteria.where("type").is("workitem").and("cardId").in(workItemIdList);
            Query query = Query.query(criteria);
            mongodbService.delete(query, tenantId);
        }
        if(CollectionUtil.isNotEmpty(projectIdList)){
            //task
            Criteria criteria = Criteria.where("type").is("task").and("cardId").in(projectIdList);
            Query query = Query.query(criteria);
            mongodbService.delete(query, tenantId);
        }
    }

    /**
     * @param projectCardId projectCardId
     * @param backlogIdList backlogIdList
     * @param tenantId tenantId
     */
    private void deleteTaskWorkitemMessage(Long projectCardId, List<Long> backlogIdList, String tenantId) {
        // Project messages are matched by tenant, card type "ptmProject" and card id. Backlog
        // messages below are matched by card type "ptmBacklog" and the id list only.
        LambdaQueryWrapper<TaskWorkitemMessage> queryWrapper = Wrappers.<TaskWorkitemMessage>lambdaQuery()
                .eq(TaskWorkitemMessage::getTenantId, tenantId)
                .eq(TaskWorkitemMessage::getCardType, "ptmProject")
                .eq(TaskWorkitemMessage::getCardId, projectCardId);
        taskWorkitemMessageMapper.delete(queryWrapper);
        if(CollectionUtil.isNotEmpty(backlogIdList)){
            queryWrapper.clear();
            queryWrapper = Wrappers.<TaskWorkitemMessage>lambdaQuery()
                    .eq(TaskWorkitemMessage::getCardType, "ptmBacklog")
                    .in(TaskWorkitemMessage::getCardId, backlogIdList);
            taskWorkitemMessageMapper.delete(queryWrapper);
        }
    }

    /**
     * @param projectCardId projectCardId
     * @param tenantId tenantId
     */
    private void deleteTaskPinningUser(Long projectCardId, String tenantId) {
        LambdaQueryWrapper<TaskPinningUser> queryWrapper = Wrappers.<TaskPinningUser>lambdaQuery()
                .eq(TaskPinningUser::getTenantId, tenantId)
                .eq(TaskPinningUser::getMainTaskId, projectCardId);
        taskPinningUserMapper.delete(queryWrapper);
    }

    /**
     * @param backlogIdList backlogIdList
     * @param tenantId tenantId
     */
    private void deletePtmBacklog(List<Long> backlogIdList, String tenantId) {
        // An empty or null list returns early, so no delete with an empty IN condition is issued.
        if(CollectionUtil.isEmpty(backlogIdList)){
            return;
        }
        LambdaQueryWrapper<PtmBacklog> queryWrapper = Wrappers.<PtmBacklog>lambdaQuery()
                .eq(PtmBacklog::getTenantId, tenantId)
                .in(PtmBacklog::getBacklogId, backlogIdList);
        ptmBacklogMapper.delete(queryWrapper);
    }

    /**
     * @param projectCardId projectCardId
     * @param tenantId tenantId
     */
    private void deletePtmProjectCard(Long projectCardId, String tenantId) {
        LambdaQueryWrapper<PtmProjectCard> queryWrapper = Wrappers.<PtmProjectCard>lambdaQuery()
                .eq(PtmProjectCard::getId, projectCardId)
                .eq(PtmProjectCard::getTenantId, tenantId);
        ptmProjectCardMapper.delete(queryWrapper);
    }

    /**
     * 记录项目删除的数据
     * @param projectBusiness projectBusiness
     */
    private void recordDeleteData(PtmProjectBusinessDTO projectBusiness, AuthoredUser user, ProjectDeleteDTO projectDeleteDTO) {
        //记录项目数据
        log.info("[project-delete] record ptm_project_card start, projectCardId = {}, user = {}", projectBusiness.getProjectCardId(), JsonUtils.objectToString(user));
        recordPtmProjectCard(projectBusiness.getProjectCardId(), user, projectDeleteDTO);
        //记录活动数据
        log.info("[project-delete] record ptm_backlog start, backlogIdList = {}, user = {}", JsonUtils.objectToString(projectBusiness.getBacklogIdList()), JsonUtils.objectToString(user));
        recordPtmBacklog(projectBusiness.getBacklogIdList(), user, projectDeleteDTO);
        //记录pinning消息数据
        log.info("[project-delete] record task_pinning_user start, projectCardId = {}, user = {}", projectBusiness.getProjectCardId(), JsonUtils.objectToString(user));
        recordTaskPinningUser(projectBusiness.getProjectCardId(), user, projectDeleteDTO);
        //记录卡片消息数据
        log.info("[project-delete] record task_workitem_message start, projectCardId = {}, backlogIdList = {}, user = {}", projectBusiness.getProjectCardId(), JsonUtils.objectToString(projectBusiness.getBacklogIdList()), JsonUtils.objectToString(user));
        recordTaskWorkitemMessage(projectBusiness.getProjectCardId(), projectBusiness.getBacklogIdList(), user, projectDeleteDTO);
        //记录项目/活动历史消息数据
        log.info("[project-delete] record atmc_bk start, WorkItemIdList = {}, ProjectIdList = {}, user = {}", JsonUtils.objectToString(projectBusiness.getWorkItemIdList()), JsonUtils.objectToString(projectBusiness.getProjectIdList()), JsonUtils.objectToString(user));
        recordAtmcBk(projectBusiness.getWorkItemIdList(), projectBusiness.getProjectIdList(), user, projectDeleteDTO);
    }

    /**
     * @param workItemIdList workItemIdList
     * @param projectIdList projectIdList
     */
    private void recordAtmcBk(List<Long> workItemIdList, List<Long> projectIdList, AuthoredUser user, ProjectDeleteDTO projectDeleteDTO) {
        // Each history entry holds the delete request as "condition" and the raw document as
        // "data". All entries go into the project_delete collection.
        List<Map> atmcBkMapList = new ArrayList<>();
        if(CollectionUtil.isNotEmpty(workItemIdList)){
            //activity
            Criteria criteria = Criteria.where("type").is("workitem").and("cardId").in(workItemIdList);
            Query query = Query.query(criteria);
            List<Map> atmcBkList = mongodbService.query(user.getTenantId(), query);
            log.info("[project-delete] record atmc_bk, query data, type = workitem, cardId = {}, tenantId = {}, atmcBkList = {}",
                    JsonUtils.objectToString(workItemIdList), user.getTenantId(), JsonUtils.objectToString(atmcBkList));
            atmcBkMapList.addAll(atmcBkList);
        }
        if(CollectionUtil.isNotEmpty(projectIdList)){
            //task
            Criteria criteria = Criteria.where("type").is("task").and("cardId").in(projectIdList);
            Query query = Query.query(criteria);
            List<Map> atmcBkList = mongodbService.query(user.getTenantId(), query);
            log.info("[project-delete] record atmc_bk, query data, type = task, cardId = {}, tenantId = {}, atmcBkList = {}",
                    JsonUtils.objectToString(projectIdList), user.getTenantId(), JsonUtils.objectToString(atmcBkList));
            atmcBkMapList.addAll(atmcBkList);
        }
        if(CollectionUtil.isNotEmpty(atmcBkMapList)){
            List<Map<String, Object>> historyDataMapList = new ArrayList<>();
            atmcBkMapList.forEach(
                    atmcBkMap -> historyDataMapList.add(buildHistoryData(user, "projectDelete", HistoryDataTypeEnum.ATMC_BK,
                            BeanUtil.beanToMap(projectDeleteDTO), atmcBkMap))
            );
            log.info("[project-delete] record atmc_bk into mongodb, historyDataMapList = {}", JsonUtils.objectToString(historyDataMapList));
            historyDataMongodbService.insert(historyDataMapList, "project_delete");
        }
    }

    /**
     * @param projectCardId projectCardId
     * @param backlogIdList backlogIdList
     */
    private void recordTaskWorkitemMessage(Long projectCardId, List<Long> backlogIdList, AuthoredUser user, ProjectDeleteDTO projectDeleteDTO) {
        // The conditions match deleteTaskWorkitemMessage, so the saved snapshot covers the same
        // rows that are deleted afterwards.
        List<TaskWorkitemMessage> taskWorkitemMessageList = new ArrayList<>();
        //task
        LambdaQueryWrapper<TaskWorkitemMessage> queryWrapper = Wrappers.<TaskWorkitemMessage>lambdaQuery()
                .eq(TaskWorkitemMessage::getTenantId, user.getTenantId())
                .eq(TaskWorkitemMessage::getCardId, projectCardId)
                .eq(TaskWorkitemMessage::getCardType, "ptmProject");
        List<TaskWorkitemMessage> taskWorkitemMessages = taskWorkitemMessageMapper.selectList(queryWrapper);
        log.info("[project-delete] record task_workitem_message, query data, cardType = ptmProject, cardId = {}, tenantId = {}, taskWorkitemMessages = {}",
                projectCardId, user.getTenantId(), JsonUtils.objectToString(taskWorkitemMessages));
        taskWorkitemMessageList.addAll(taskWorkitemMessages);
        //activity
        if(CollectionUtil.isNotEmpty(backlogIdList)){
            queryWrapper.clear();
            queryWrapper = Wrappers.<TaskWorkitemMessage>lambdaQuery()
                    .in(TaskWorkitemMessage::getCardId, backlogIdList)
                    .eq(TaskWorkitemMessage::getCardType, "ptmBacklog");
            List<TaskWorkitemMessage> workitemMessages = taskWorkitemMessageMapper.selectList(queryWrapper);
            log.info("[project-delete] record task_workitem_message, query data, cardType = ptmBacklog, cardId = {}, tenantId = {}, taskWorkitemMessages = {}",
                    JsonUtils.objectToString(backlogIdList), user.getTenantId(), JsonUtils.objectToString(workitemMessages));
            taskWorkitemMessageList.addAll(workitemMessages);
        }
        if(CollectionUtils.isNotEmpty(taskWorkitemMessageList)){
            List<Map<String, Object>> historyDataMapList = new ArrayList<>();
            taskWorkitemMessageList.forEach(
                    taskWorkitemMessage -> historyDataMapList.add(buildHistoryData(user, "projectDelete", HistoryDataTypeEnum.TASK_WORKITEM_MESSAGE,
                            BeanUtil.beanToMap(projectDeleteDTO), BeanUtil.beanToMap(taskWorkitemMessage)))
            );
            log.info("[project-delete] record task_workitem_message into mongodb, historyDataMapList = {}", JsonUtils.objectToString(historyDataMapList));
            historyDataMongodbService.insert(historyDataMapList, "project_delete");
        }
    }

    /**
     * @param projectCardId projectCardId
     */
    private void recordTaskPinningUser(Long projectCardId, AuthoredUser user, ProjectDeleteDTO projectDeleteDTO) {
        LambdaQueryWrapper<TaskPinningUser> queryWrapper = Wrappers.<TaskPinningUser>lambdaQuery()
                .eq(TaskPinningUser::getTenantId, user.getTenantId())
                .eq(TaskPinningUser::getMainTaskId, projectCardId);
        List<TaskPinningUser> taskPinningUserList = taskPinningUserMapper.selectList(queryWrapper);
        log.info("[project-delete] record task_pinning_user, query data, projectCardId = {}, tenantId = {}, taskPinningUserList = {}", projectCardId, user.getTenantId(), JsonUtils.objectToString(taskPinningUserList));
        if(CollectionUtil.isNotEmpty(taskPinningUserList)){
            List<Map<String, Object>> historyDataMapList = new ArrayList<>();
            taskPinningUserList.forEach(
                    taskPinningUser -> historyDataMapList.add(buildHistoryData(user, "projectDelete", HistoryDataTypeEnum.TASK_PINNING_USER,
                            BeanUtil.beanToMap(projectDeleteDTO), BeanUtil.beanToMap(taskPinningUser)))
            );
            log.info("[project-delete] record task_pinning_user into mongodb, historyDataMapList = {}", JsonUtils.objectToString(historyDataMapList));
            historyDataMongodbService.insert(historyDataMapList, "project_delete");
        }
    }

    /**
     * @param backlogIdList backlogIdList
     */
    private void recordPtmBacklog(List<Long> backlogIdList, AuthoredUser user, ProjectDeleteDTO projectDeleteDTO) {
        if(CollectionUtil.isEmpty(backlogIdList)){
            return;
        }
        LambdaQueryWrapper<PtmBacklog> queryWrapper = Wrappers.<PtmBacklog>lambdaQuery()
                .eq(PtmBacklog::getTenantId, user.getTenantId())
                .in(PtmBacklog::getBacklogId, backlogIdList);
        List<PtmBacklog> ptmBacklogList = ptmBacklogMapper.selectList(queryWrapper);
        log.info("[project-delete] record ptm_backlog, query data, backlogIdList = {}, tenantId = {}, ptmBacklogList = {}", JsonUtils.objectToString(backlogIdList), user.getTenantId(), JsonUtils.objectToString(ptmBacklogList));
        if(CollectionUtil.isNotEmpty(ptmBacklogList)){
            List<Map<String, Object>> historyDataMapList = new ArrayList<>();
            ptmBacklogList.forEach(
                    ptmBacklog -> historyDataMapList.add(buildHistoryData(user, "projectDelete", HistoryDataTypeEnum.PTM_BACKLOG,
                            BeanUtil.beanToMap(projectDeleteDTO), BeanUtil.beanToMap(ptmBacklog)))
            );
            log.info("[project-delete] record ptm_backlog into mongodb, historyDataMapList = {}", JsonUtils.objectToString(historyDataMapList));
            historyDataMongodbService.insert(historyDataMapList, "project_delete");
        }
    }

    /**
     * @param projectCardId projectCardId
     * @param user user
     */
    private void recordPtmProjectCard(Long projectCardId, AuthoredUser user, ProjectDeleteDTO projectDeleteDTO) {
        LambdaQueryWrapper<PtmProjectCard> queryWrapper = Wrappers.<PtmProjectCard>lambdaQuery()
                .eq(PtmProjectCard::getId, projectCardId)
                .eq(PtmProjectCard::getTenantId, user.getTenantId());
        // selectOne expects at most one card per id and tenant. When nothing is found, no history
        // entry is written.
        PtmProjectCard ptmProjectCard = ptmProjectCardMapper.selectOne(queryWrapper);
        log.info("[project-delete] record ptm_project_card, query data, projectCardId = {}, tenantId = {}, ptmProjectCard = {}", projectCardId, user.getTenantId(), JsonUtils.objectToString(ptmProjectCard));
        if(null != ptmProjectCard){
            Map<String, Object> historyDataMap = buildHistoryData(user, "projectDelete", HistoryDataTypeEnum.PTM_PROJECT_CARD,
                    BeanUtil.beanToMap(projectDeleteDTO), BeanUtil.beanToMap(ptmProjectCard));
            log.info("[project-delete] record ptm_project_card into mongodb, historyDataMap = {}", JsonUtils.objectToString(historyDataMap));
            historyDataMongodbService.save(historyDataMap, "project_delete");
        }
    }

    /**
     * @param user user
     * @param dimension dimension
     * @param dataTypeEnum datatype
     * @param condition condition
     * @param data data
     * @return map
     */
    private Map<String, Object> buildHistoryData(AuthoredUser user, String dimension, HistoryDataTypeEnum dataTypeEnum, Map<String, Object> condition, Map<String, Object> data) {
        // operateTime is formatted by Hutool as yyyy-MM-dd HH:mm:ss in the JVM's default zone.
        Map<String, Object> historyDataMap = new HashMap<>();
        historyDataMap.put("condition", condition);
        historyDataMap.put("data", data);
        historyDataMap.put("tenantId", user.getTenantId());
        historyDataMap.put("operateId", user.getUserId());
        historyDataMap.put("operateTime", DateUtil.formatDateTime(new Date()));
        historyDataMap.put("dimension", dimension);
        historyDataMap.put("dataType", dataTypeEnum.getDatatype());
        return historyDataMap;
    }

    public List<Task> getByIdList(List<Long> idList) {
        return taskMapper.selectBatchIds(idList);
    }
}
