/*
 * Builds the project cards a user sees, builds a department and employee tree from which a
 * supervisor picks whose projects to view, stores those picks, and deletes a project together with
 * its local traces. Project lists come from ptmProjectTransformService for the caller, for the
 * users the caller acts for, and for pinned projects. Each card then gets owner fields and a
 * changed flag measured against the client's stored refresh time, and an inherited permission step
 * finishes the list. Legacy main-task rows go through dealTasks or dealTaskForMobile, which join
 * batch-loaded activity rows by mainTaskId and theme map definitions by tmTaskId. Deletion copies
 * every affected row into a history collection before removing it, so the record step must run
 * before the delete step.
 */
package com.drarenor.athena.atmc.project.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.TypeReference;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.clientstate.UserRefreshStateService;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.dao.TaskWorkitemMessageMapper;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.TaskWorkitemMessage;
import com.drarenor.athena.atmc.common.domain.backlog.CardConfigDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.task.TaskExtendDTO;
import com.drarenor.athena.atmc.common.mongodb.MongodbService;
import com.drarenor.athena.atmc.config.service.ConfigService;
import com.drarenor.athena.atmc.dao.ReassignTraceMapper;
import com.drarenor.athena.atmc.dao.history.TaskBacklogHistoryMapper;
import com.drarenor.athena.atmc.dao.mongo.project.ProjectMongoMapper;
import com.drarenor.athena.atmc.domain.NewItemStatisticsInfo;
import com.drarenor.athena.atmc.common.enums.HistoryDataTypeEnum;
import com.drarenor.athena.atmc.http.domain.ProjectCustomColumnRequest;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.TaskCardFieldVO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDeptEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.ProjectAndTaskDefDto;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectBusinessDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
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
import com.drarenor.athena.atmc.project.model.ProjectPhasesDTO;
import com.drarenor.athena.atmc.project.model.SelectedPersonnelStructureDTO;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.task.service.TaskHandleService;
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
import java.util.HashSet;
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
import org.springframework.util.StopWatch;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

/**
 * 查询项目卡片
 * */
@Service
public class ProjectHandleService extends ProjectHandleParentService {

    private static final Logger log = LoggerFactory.getLogger(ProjectHandleService.class);
    @Autowired
    ActivityMapper activityMapper;

    @Autowired
    TaskMapper taskMapper;

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private TaskHandleService taskHandleService;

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
    @Autowired
    private TaskBacklogHistoryMapper historyMapper;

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

    @Autowired
    UserService userService;

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private ConfigService configService;


    /**
     * Appended to a director's title by empSort so the tree shows who leads each department;
     * getSelectEmpProjectInDepart cuts the title at this same text before titles become owner
     * names, so both places must keep using this constant.
     */
    private static final String USER_NAME_SUFFIX = " (主管)";

    /**
     * 判断项目列表是否有更新(全部项目程序及流程)
     */
    public boolean getProjectListChanged(AuthoredUser user,String clientId){
        // Returns true only when a client id is given, that client has a stored refresh time, and
        // the newest modification time is later than it. The newest time is the later of the
        // caller's main tasks and PTM project cards. Example: stored time 1000 and newest
        // modification at epoch second 1200 in the server zone gives true.
        LocalDateTime lastModifyDate = taskMapper.selectMainTaskLastModifyDate(user.getUserId(), user.getTenantId());
        if(lastModifyDate == null){
            // LocalDateTime.MIN stands in when there are no main tasks, so a non-null PTM time
            // always replaces it in the comparison below.
            lastModifyDate = LocalDateTime.MIN;
        }
        LocalDateTime ptmLastModifyDate = ptmTransformService.getProjectCardLastModifyTime(user.getUserId(),user.getTenantId());
        if(ptmLastModifyDate != null && ptmLastModifyDate.isAfter(lastModifyDate)){
            lastModifyDate = ptmLastModifyDate;
        }
        if(StringUtils.hasText(clientId)){
            // The "project" key is the one getProjectList registers under, so this reads the time
            // the same client last loaded the project list; an unknown client gives false rather
            // than forcing a reload.
            Long lastTime = userRefreshStateService.getLastTime(clientId,"project");
            if(lastTime == null){
                return false;
            }
            // The stored value is compared as epoch seconds, and the LocalDateTime is read in the
            // server's default zone to match.
            return lastTime < lastModifyDate.atZone(ZoneId.systemDefault()).toEpochSecond();
        }
        return false;
    }

    /**
     * Looks up the users the caller acts for through the inherited getProxyTargetUsers, using the
     * caller's token, and builds the full list without resolving changed main task ids.
     */
    public List<ProjectCardDTO> getProjectList(AuthoredUser user, String clientId) {
        List<ProxyUserResp> proxyUserResps = this.getProxyTargetUsers(user.getUserId(),user.getToken());
        return getProjectList(user,clientId,false,proxyUserResps);
    }

    /**
     * Loads one legacy main-task project and treats the viewer as its owner by copying the person
     * in charge into the owner fields; returns null when no task row exists.
     */
    public ProjectCardDTO getProjectCardById(Long id) {
        ProjectCardDTO projectCardDTO = queryProjectById(id);
        if(projectCardDTO != null) {
            projectCardDTO.setIsOwner(true);
            projectCardDTO.setOwnerUserId(projectCardDTO.getPersonInCharge());
            projectCardDTO.setOwnerUserName(projectCardDTO.getPersonInChargeName());
        }
        return projectCardDTO;
    }

    /**
     * 获取项目列表
     *
     * @param user
     * @param clientId                        ClientId
     * @param needFindStartChangedMainTaskId 是否需要找到startChangedSubTaskId所在的项目id
     */
    public List<ProjectCardDTO> getProjectList(AuthoredUser user, String clientId, boolean needFindStartChangedMainTaskId,List<ProxyUserResp> proxyUserResps){
        // Holds only the caller's id for the first query, then is cleared and refilled with proxy
        // user ids so one list serves both queries.
        List<String> userList = new ArrayList<>();
        userList.add(user.getUserId());
        List<ProjectCardDTO> result = new ArrayList<>();

        //任务项目中心 主管项目查询
        List<ProjectCardDTO> ownerProjects = queryProject(userList, user.getTenantId(),needFindStartChangedMainTaskId);
        // Cards from the caller's own query get isOwner true and the caller's id and name as
        // owner.
        if(CollectionUtils.isNotEmpty(ownerProjects)){
            for (ProjectCardDTO projectCardDTO : ownerProjects) {
                projectCardDTO.setIsOwner(true);
                projectCardDTO.setOwnerUserId(user.getUserId());
                projectCardDTO.setOwnerUserName(user.getUserName());

                result.add(projectCardDTO);
            }
        }
        //任务项目中心 协管项目查询
        if(CollectionUtils.isNotEmpty(proxyUserResps)){
            // The caller's id is dropped here and skipped inside the loop as well, because the
            // caller may appear in the proxy list. Without that the caller's own projects would
            // come back a second time as proxy cards.
            userList.clear();
            for (ProxyUserResp proxyUserResp : proxyUserResps) {
                if(Objects.equals(proxyUserResp.getUserId(), user.getUserId())){
                    continue;
                }
                userList.add(proxyUserResp.getUserId());
            }
            if(CollectionUtils.isNotEmpty(userList)) {
                List<ProjectCardDTO> proxyProjects = queryProject(userList, user.getTenantId(),needFindStartChangedMainTaskId);
                for (ProjectCardDTO proxyProject : proxyProjects) {
                    // The owner shown on a proxy card is the proxy entry whose userId equals the
                    // card's person in charge. When none matches, an empty ProxyUserResp is used,
                    // so the owner fields take its getters' defaults instead of failing.
                    ProxyUserResp proxyUserResp = proxyUserResps.stream().filter(x -> Objects.equals(x.getUserId(), proxyProject.getPersonInCharge())).findFirst().orElse(new ProxyUserResp());

                    proxyProject.setIsOwner(false);
                    proxyProject.setOwnerUserId(proxyUserResp.getUserId());
                    proxyProject.setOwnerUserName(proxyUserResp.getUserName());

                    result.add(proxyProject);
                }
            }
        }
        // Pinned projects for the caller, with flag value 1, are appended as separate cards with
        // pinning true. No de-duplication against cards already in the result is done.
        List<Long> mainTaskIdList = bpmTaskPinningUserService.getMainTaskIdByPinningUser(user.getUserId(),user.getTenantId(),1);
        if(CollectionUtils.isNotEmpty(mainTaskIdList)) {
            List<ProjectCardDTO> ptmPinningTaskList = ptmProjectTransformService.queryPinningProjectCardById(mainTaskIdList);
            for (ProjectCardDTO projectCardDTO : ptmPinningTaskList) {
                projectCardDTO.setPinning(true);
            }
            result.addAll(ptmPinningTaskList);
        }

        if(StringUtils.hasText(clientId)){
            Long lastTime = userRefreshStateService.getLastTime(clientId,"project");
            // Only a stored time greater than zero is compared, so a client with no prior load
            // gets no hasDataChanged flags. Example: stored 1700 and a card modified at epoch
            // second 1750 gives hasDataChanged true.
            if(lastTime != null && lastTime > 0){
                result.forEach(projectCardDTO -> {
                    if(projectCardDTO.getModifyDate() != null && lastTime < projectCardDTO.getModifyDate().atZone(ZoneId.systemDefault()).toEpochSecond()){
                        projectCardDTO.setHasDataChanged(true);
                    }
                });
            }
            // lastTime was read before this registration, so the flags above are measured against
            // the previous refresh and not the one being recorded now.
            userRefreshStateService.registerClientId(clientId,"project");
        }
        // The inherited permission handling runs over every card in the result, pinned cards
        // included.
        handelAppPermission(result);
        return result;
    }


    /**
     * 进入项目详情页 校验项目卡片
     * @param user
     * @param projectId
     * @param tmActivityId
     * @return
     */
    public Map getProjectCard(AuthoredUser user, long projectId, String tmActivityId) {
        // Builds the request map with tmTaskId, id and taskId. setCheckSummary fills it in place,
        // and that same map is returned.
        Task task = taskMapper.selectPartialById(projectId);
        Map<String, Object> map = new HashMap<>();
        map.put("tmTaskId", task.getTmTaskId());
        map.put("id", tmActivityId);
        map.put("taskId", projectId);
        taskHandleService.setCheckSummary(map);

        return map;
    }

    /**
     * 项目卡片摘要同步接口
     *
     * @param user
     * @param tmTaskId
     * @param projectId
     * @return Map<String, Object>
     */
    public Map getProjectCardAbstract(AuthoredUser user, String tmTaskId, long projectId, String tmActivityId, Long backlogId, boolean needHistoryInfo) {
        // When no tmTaskId is supplied it is resolved from the project id through
        // translateProjectOrProjectCard. The map is then filled in place by
        // setCheckSummaryAbstract, which also receives backlogId and needHistoryInfo.
        String tmpTmTaskId = tmTaskId;
        if (org.apache.commons.lang3.StringUtils.isBlank(tmpTmTaskId)) {
            Task task = ptmTransformService.translateProjectOrProjectCard(projectId);
            tmpTmTaskId = task.getTmTaskId();
        }
        Map<String, Object> result = new HashMap<>();
        result.put("tmTaskId", tmpTmTaskId);
        result.put("taskId", projectId);
        result.put("id", tmActivityId);
        result.put("backlogId", backlogId);
        result.put("needHistoryInfo", needHistoryInfo);
        taskHandleService.setCheckSummaryAbstract(result);
        return result;
    }

    private ProjectCardDTO queryProjectById(long taskId) {
        // Runs the full legacy card pipeline on a one-element list with changed-main-task lookup
        // on, and returns its only card.
        TaskExtendDTO task = taskMapper.selectProjectById(taskId);
        if(task == null) {
            return null;
        }
        ProjectCardDTO result = dealTasks(Arrays.asList(task),true).get(0);
        return result;
    }

    List<ProjectCardDTO> queryProject(List<String> userIds, String tenantId,boolean needFindStartChangedMainTaskId){
        // Cards come from the PTM transform service keyed only by the given user ids.
        List<ProjectCardDTO> result = ptmProjectTransformService.queryProjectCardList(userIds);
        return result;
    }

    /**
     * Converts legacy main-task rows into cards in two passes. It first batch-loads slowest
     * activities, exception or overdue activities and reassign traces for all ids, then builds
     * each card. It then enriches the cards from theme map definitions (reassign ability, action,
     * hiddenForUser), adds approval subtitles and renames the activity keys. An empty input
     * returns an empty list before any query runs.
     */
    private List<ProjectCardDTO> dealTasks(List<TaskExtendDTO> tasks, boolean needFindStartChangedMainTaskId){
        if(CollectionUtils.isEmpty(tasks)){
            return new ArrayList();
        }
        List<Long> taskIds = tasks.stream().map(Task::getId).collect(Collectors.toList());
        List<Map<String, Object>> slowestActivityMap = activityMapper.getTaskSlowestActivity(taskIds);
        List<Map<String, Object>> exceptionActivityMap = activityMapper.getExceptionAndOverdueTask(taskIds);
        // Called only with a non-empty id list because of the early return above; membership is
        // later tested with contains for each card.
        List<Long> reassignIds = getReassign(taskIds);

        //获取包含该子项目id的父项目id
        Map<Long,Long> startChangedMainTaskIdMap = Maps.newHashMap();
        // When the lookup is off the map stays empty, so every card's changedMainTaskId is null.
        if(needFindStartChangedMainTaskId) {
            startChangedMainTaskIdMap.putAll(findStartChangedMainTaskIdMap(tasks));
        }

        List<String> tmProjectCodes = new ArrayList<>();
        // The mapping lambda also appends to tmProjectCodes, which lives outside the stream; the
        // stream is sequential, so codes keep their order of first appearance.
        List<ProjectCardDTO> result = tasks.stream().map(task ->  {

            // changed is true when either startChangedSubTaskId or changedSum is nonzero, and
            // importance is true only for a positive importance value. Count fields are Long
            // values narrowed with intValue.
            ProjectCardDTO projectCardDTO = ProjectCardDTO.builder()
                    .id(task.getId())
                    .createTime(task.getCreateTime())
                    .endTime(task.getEndTime())
                    .importance(task.getImportance() > 0)
                    .startTime(task.getStartTime())
                    .name(task.getName())
                    .emergency(task.getEmergency())
                    .subProjectCount(task.getSubTaskCount().intValue())
                    .subProjectFinishedCount(task.getSubTaskFinishedCount().intValue())
                    .changed(!task.getStartChangedSubTaskId().equals(0L) || !task.getChangedSum().equals(0L))
                    .changedMainTaskId(startChangedMainTaskIdMap.get(task.getStartChangedSubTaskId()))
                    .taskCount(task.getActivityCount().intValue())
                    .readCount(task.getReadCount().intValue())
                    .tmTaskId(task.getTmTaskId())
                    .emergencyProjectCount(task.getMainTaskEmergencyCount().intValue())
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

            // Adds a code only if it is not already present, so the batch theme map call sees each
            // project code once. Example: codes T1, T2, T1 become [T1, T2].
            if (tmProjectCodes.stream().filter(x -> Objects.equals(x, projectCardDTO.getTmTaskId())).count() == 0) {
                tmProjectCodes.add(projectCardDTO.getTmTaskId());
            }

            //将大数据透出
            if (!StringUtils.isEmpty(task.getMergeData())) {
                // mergeData is parsed as a JSON object, and only when it holds exactly one entry
                // is that value shown as majorData. Example: {"amount":500} gives "500", while a
                // two-entry object leaves majorData unset.
                Map mergeData = JsonUtils.jsonToObject(task.getMergeData(), Map.class);
                if (MapUtils.isNotEmpty(mergeData) && mergeData.size() == 1) {
                    projectCardDTO.setMajorData(mergeData.values().stream().findFirst().get().toString());
                }
            }

            //紧急程度
            if(task.getMainTaskEmergencyCount().intValue() > 0){
                // Any emergency count above zero among subtasks forces emergency to 1, overriding
                // the task's own value.
                projectCardDTO.setEmergency(1L);
            }

            //重要性
            if(!projectCardDTO.isImportance()){
                // A task not marked important still counts as important when any subtask is
                // important.
                projectCardDTO.setImportance(task.getImportanceCount().intValue() > 0);
            }

            List<Map<String,Object>> activityList = new ArrayList<>();
            projectCardDTO.setTasks(activityList);

            // The rows are untyped maps, so mainTaskId is turned to text and parsed before
            // comparing. This works whether the driver returns a number or a string.
            List<Map<String,Object>> exceptions = exceptionActivityMap.stream().filter(execActivity -> Long.parseLong(execActivity.get("mainTaskId").toString()) == task.getId()).collect(Collectors.toList());
            // Of the slowest-activity rows for this task, the first after ordering by
            // comparingByTmSequence becomes the fallback activity.
            Optional<Map<String, Object>> slowest = slowestActivityMap.stream().filter(slowestActivity -> Long.parseLong(slowestActivity.get("mainTaskId").toString()) == task.getId()).sorted(Comparator.comparing(TaskHandleService::comparingByTmSequence)).findFirst();
            //有异常有逾期的展示逾期最早的逾期项，若有异常有逾期先展示异常项
            if(!CollectionUtils.isEmpty(exceptions)){
                // Exceptions win: when any exist, all of them are shown and the slowest activity
                // is ignored. Otherwise the single slowest one is shown, and with neither the list
                // stays empty.
                activityList.addAll(exceptions);
            }
            else if(slowest.isPresent()){
                activityList.add(slowest.get());
            }

            // Must run after activityList is filled, because the exception and overdue flags are
            // derived from these activity maps.
            this.setProjectCardState(projectCardDTO);

            return projectCardDTO;
        }).collect(Collectors.toList());

        try {
            // 批量查询项目是否支持转派
            List<TmTaskDefineResponseDTO> projectCacheMap = themeMapService.getBatchTaskAssigns(tmProjectCodes);

            //查询项目缓存 对可否转派 赋值
            for (ProjectCardDTO projectCardDTO : result) {
                Optional<TmTaskDefineResponseDTO> tmTaskDefineDTO = projectCacheMap.stream().filter(define -> Objects.equals(define.getTaskId(), projectCardDTO.getTmTaskId())).findFirst();
                if(tmTaskDefineDTO.isPresent()) {
                    // A card is reassignable only when its definition exists and has an
                    // assignConfig. A missing definition or config gives false.
                    projectCardDTO.setReAssignAble(tmTaskDefineDTO.get().getAssignConfig() != null ? tmTaskDefineDTO.get().getAssignConfig().getAssignAble() : false);
                }else{
                    projectCardDTO.setReAssignAble(Boolean.FALSE);
                }
            }
        } catch(Exception e) {
            log.warn("[项目列表可否转派] 出现异常：{},查询内容：{}", e, tmProjectCodes);
        }

        //查询项目缓存 对项目Action  isHiddenForUser 赋值
        for (ProjectCardDTO projectCardDTO : result) {
            // Looked up one card at a time. The action map is copied when the config has an
            // "action" key, and hiddenForUser defaults to false when absent.
            TmTaskDefineResponseDTO taskDefine = themeMapService.getTask(projectCardDTO.getTmTaskId());
            if(taskDefine != null && taskDefine.getConfig() != null){
                if(taskDefine.getConfig().containsKey("action")){
                    projectCardDTO.setAction((Map<String, String>)taskDefine.getConfig().get("action"));
                }

                projectCardDTO.setHiddenForUser(MapUtils.getBoolean(taskDefine.getConfig(),"hiddenForUser", Boolean.FALSE));
            }
        }

        //查询kg 给审核类型活动名称赋值
        Map<String,String> approveActivityNameMap = new HashMap<>();
        for (ProjectCardDTO project : result) {
            for (Map<String, Object> activity : project.getTasks()) {
                if("APPROVAL".equals(activity.get("tmCategory"))){
                    String tmTaskId = (String)activity.get("tmTaskId");
                    String tmActivityId = (String) activity.get("id");
                    String key = tmTaskId+'-'+tmActivityId;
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
                //调整活动字段名
                activity.remove("mainTaskId");
                // Renaming happens after the subtitle lookup because that lookup reads "id" and
                // "tmTaskId". Doing it earlier would pass a null activity id. id becomes
                // tmActivityId, taskId becomes projectId, and mainTaskId is dropped.
                activity.put("tmActivityId",activity.get("id"));
                activity.remove("id");

                activity.put("projectId",activity.get("taskId"));
                activity.remove("taskId");
            }
        }

        return result;
    }

    /**
     * Collects the source ids of category 1 reassign traces whose source_id is in the given list.
     * A project with several traces appears more than once, which is harmless because callers only
     * test membership; no traces gives an empty list.
     */
    private List<Long> getReassign(List<Long> projectIdList) {
        List<Long> reassignIds = Lists.newArrayList();
        List<ReassignTrace> reassignTraceList = reassignTraceMapper.selectList(
                new QueryWrapper<ReassignTrace>()
                        .eq("category",1)
                        .in("source_id",projectIdList));
        if(org.apache.commons.collections4.CollectionUtils.isNotEmpty(reassignTraceList)){
            reassignIds = reassignTraceList.stream().map(ReassignTrace::getSourceId).collect(Collectors.toList());
        }
        return reassignIds;
    }

    /**
     * 移动端项目卡片处理，供getMainTaskById使用
     * @param tasks
     * @param needFindStartChangedMainTaskId
     * @return
     */
    private List<ProjectCardDTO> dealTaskForMobile(List<TaskExtendDTO> tasks, boolean needFindStartChangedMainTaskId){
        // Mobile variant of dealTasks. It skips reassign traces and the theme map reassign, action
        // and hiddenForUser steps, and keeps only approval subtitles and key renaming.
        if(CollectionUtils.isEmpty(tasks)){
            return new ArrayList();
        }
        List<String> tmProjectCodes = new ArrayList<>();
        List<ProjectCardDTO> result = buildProjectCard(tasks,needFindStartChangedMainTaskId,tmProjectCodes);
        Map<String,String> approveActivityNameMap = new HashMap<>();
        // Same subtitle caching and key renaming as dealTasks; the rename must follow the lookup
        // for the same reason.
        for (ProjectCardDTO project : result) {
            for (Map<String, Object> activity : project.getTasks()) {
                if("APPROVAL".equals(activity.get("tmCategory"))){
                    String tmTaskId = (String)activity.get("tmTaskId");
                    String tmActivityId = (String) activity.get("id");
                    String key = tmTaskId+'-'+tmActivityId;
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
                //调整活动字段名
                activity.remove("mainTaskId");
                activity.put("tmActivityId",activity.get("id"));
                activity.remove("id");

                activity.put("projectId",activity.get("taskId"));
                activity.remove("taskId");
            }
        }
        return result;
    }

    /**
     * Same card mapping as the first stage of dealTasks but without the reassign field. It fills
     * the caller's tmProjectCodes list as a side effect, which the subtitle logging later reads.
     */
    private List<ProjectCardDTO> buildProjectCard(List<TaskExtendDTO> tasks, boolean needFindStartChangedMainTaskId, List<String> tmProjectCodes) {
        List<Long> taskIds = tasks.stream().map(Task::getId).collect(Collectors.toList());
        List<Map<String, Object>> slowestActivityMap = activityMapper.getTaskSlowestActivity(taskIds);
        List<Map<String, Object>> exceptionActivityMap = activityMapper.getExceptionAndOverdueTask(taskIds);


        //获取包含该子项目id的父项目id
        Map<Long,Long> startChangedMainTaskIdMap = Maps.newHashMap();
        if(needFindStartChangedMainTaskId) {
            startChangedMainTaskIdMap.putAll(findStartChangedMainTaskIdMap(tasks));
        }

        List<ProjectCardDTO> result = tasks.stream().map(task ->  {

            ProjectCardDTO projectCardDTO = ProjectCardDTO.builder()
                    .id(task.getId())
                    .createTime(task.getCreateTime())
                    .endTime(task.getEndTime())
                    .importance(task.getImportance() > 0)
                    .startTime(task.getStartTime())
                    .name(task.getName())
                    .emergency(task.getEmergency())
                    .subProjectCount(task.getSubTaskCount().intValue())
                    .subProjectFinishedCount(task.getSubTaskFinishedCount().intValue())
                    .changed(!task.getStartChangedSubTaskId().equals(0L) || !task.getChangedSum().equals(0L))
                    .changedMainTaskId(startChangedMainTaskIdMap.get(task.getStartChangedSubTaskId()))
                    .taskCount(task.getActivityCount().intValue())
                    .readCount(task.getReadCount().intValue())
                    .tmTaskId(task.getTmTaskId())
                    .emergencyProjectCount(task.getMainTaskEmergencyCount().intValue())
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

            // Keeps each project code once, in order of first appearance.
            if (tmProjectCodes.stream().filter(x -> Objects.equals(x, projectCardDTO.getTmTaskId())).count() == 0) {
                tmProjectCodes.add(projectCardDTO.getTmTaskId());
            }

            //将大数据透出
            if (!StringUtils.isEmpty(task.getMergeData())) {
                // Single-entry merge data is exposed as majorData; zero or several entries leave
                // it unset.
                Map mergeData = JsonUtils.jsonToObject(task.getMergeData(), Map.class);
                if (MapUtils.isNotEmpty(mergeData) && mergeData.size() == 1) {
                    projectCardDTO.setMajorData(mergeData.values().stream().findFirst().get().toString());
                }
            }

            //紧急程度
            if(task.getMainTaskEmergencyCount().intValue() > 0){
                projectCardDTO.setEmergency(1L);
            }

            //重要性
            if(!projectCardDTO.isImportance()){
                projectCardDTO.setImportance(task.getImportanceCount().intValue() > 0);
            }

            List<Map<String,Object>> activityList = new ArrayList<>();
            projectCardDTO.setTasks(activityList);

            // The same per-task matching and exception-over-slowest rule as dealTasks decides the
            // activities shown.
            List<Map<String,Object>> exceptions = exceptionActivityMap.stream().filter(execActivity -> Long.parseLong(execActivity.get("mainTaskId").toString()) == task.getId()).collect(Collectors.toList());
            Optional<Map<String, Object>> slowest = slowestActivityMap.stream().filter(slowestActivity -> Long.parseLong(slowestActivity.get("mainTaskId").toString()) == task.getId()).sorted(Comparator.comparing(TaskHandleService::comparingByTmSequence)).findFirst();
            //有异常有逾期的展示逾期最早的逾期项，若有异常有逾期先展示异常项
            if(!CollectionUtils.isEmpty(exceptions)){
                activityList.addAll(exceptions);
            }
            else if(slowest.isPresent()){
                activityList.add(slowest.get());
            }

            this.setProjectCardState(projectCardDTO);

            return projectCardDTO;
        }).collect(Collectors.toList());
        return result;
    }

    /**
     * 获取各子项目所在的父项目id
     * @param tasks
     * @return
     */
    private Map<Long,Long> findStartChangedMainTaskIdMap(final List<TaskExtendDTO> tasks){
        // Maps each nonzero startChangedSubTaskId to the id of its top-level task. Ids whose task
        // is in the batch and is itself top-level (mainTaskId 0) map to themselves without a
        // query. The rest are loaded in one batch.
        HashMap<Long,Long> mainTaskMap = Maps.newHashMap();
        List<Long> startChangedSubTaskIdList = tasks.stream().filter(task -> task.getStartChangedSubTaskId() > 0l).map(Task::getStartChangedSubTaskId).collect(Collectors.toList());
        if(CollectionUtils.isEmpty(startChangedSubTaskIdList)){
            return mainTaskMap;
        }
        List<Long> needFindSubTaskIdList = Lists.newArrayList();
        for(Long startChangedSubTaskId : startChangedSubTaskIdList){
            Optional<Long> mainTaskId = tasks.stream()
                    .filter(task -> startChangedSubTaskId.equals(task.getId()) && task.getMainTaskId() == 0l)
                    .map(Task::getId)
                    .findFirst();
            if(mainTaskId.isPresent()){
                // Example: a batch holds main task 10 with startChangedSubTaskId 10, so 10 maps to
                // 10 without a database call.
                mainTaskMap.put(startChangedSubTaskId,mainTaskId.get());
            }else{
                needFindSubTaskIdList.add(startChangedSubTaskId);
            }
        }
        if(CollectionUtils.isEmpty(needFindSubTaskIdList)){
            return mainTaskMap;
        }

        // Example: startChangedSubTaskId 25 is not in the batch, and row 25 has mainTaskId 10, so
        // 25 maps to 10. Ids with no row stay unmapped and give a null changedMainTaskId.
        List<Task> taskInfoList = taskMapper.selectBatchIds(needFindSubTaskIdList);
        taskInfoList.stream().forEach(task -> {
            if(task.getMainTaskId() <= 0){
                // A row with no parent (mainTaskId zero or below) is its own top-level task.
                // putIfAbsent keeps any mapping already made from the batch.
                mainTaskMap.putIfAbsent(task.getId(),task.getId());
            }else{
                mainTaskMap.putIfAbsent(task.getId(),task.getMainTaskId());
            }
         });
        return mainTaskMap;
    }

    /**
     * 将项目状态(异常/逾期) 带到项目级
     * @param projectCardDTO 项目卡片
     */
    void setProjectCardState(ProjectCardDTO projectCardDTO) {
        // A flag becomes true when any activity map holds true under "exception" or "overdue". The
        // cast expects Boolean values, and an empty activity list leaves both flags false.
        boolean hasException = false;
        boolean hasOverdue = false;
        for (Map<String, Object> task : projectCardDTO.getTasks()) {
            if(task.containsKey("exception") && (boolean)task.get("exception")){
                hasException = true;
            }
            if(task.containsKey("overdue") && (boolean)task.get("overdue")){
                hasOverdue = true;
            }
        }

        projectCardDTO.setException(hasException);
        projectCardDTO.setOverdue(hasOverdue);
    }

    /**
     * 根据id获取mainTaskId
     * @param id
     * @param type
     * @return
     */
    public ProjectCardDTO getMainTaskById(String id, String type) {
        // With type "activity" the id is a backlog id and is turned into its task id; an unknown
        // backlog leaves the id as given. A task with a parent is replaced by that parent,
        // climbing one level only.
        if (StringUtil.isEmpty(id)){
            return null;
        }
        String taskId = id;
        if("activity".equals(type)){
            Backlog backlog = backlogMapper.selectById(id);
            if(backlog != null){
                taskId = backlog.getTaskId().toString();
            }
        }
        Task task = taskMapper.selectById(taskId);
        if(task != null && task.getMainTaskId() != 0) {
            Task mainTask = taskMapper.selectById(task.getMainTaskId());
            task = mainTask;
        }
        if(task == null){
            return null;
        }


        // The project row is loaded by the top-level task id. Processing a one-element list
        // guarantees get(0) exists once dealTaskForMobile gets a non-empty input.
        TaskExtendDTO project = taskMapper.getProjectByTaskId(task.getId());
        if (project == null){
            return null;
        }
        List<TaskExtendDTO> projectList = new ArrayList<>();
        projectList.add(project);
        List<ProjectCardDTO> resultList = this.dealTaskForMobile(projectList,false);
        return resultList.get(0);
    }

    /**
     * getMainTaskById调用，查询项目子任务
     * @param projectId
     * @return
     */
    public List<Map> getTaskList(Long projectId) {
        return backlogMapper.selectProcessingTaskByProjectId(projectId);
    }

    /**
     * 查询新项目个数
     * @param user
     * @return
     */
    public NewItemStatisticsInfo getProjectNewItemStatisticsInfo(AuthoredUser user) {
        // The unread activity count and the unread project count are separate queries for the same
        // user and tenant.
        NewItemStatisticsInfo newItemInfo = new NewItemStatisticsInfo();

        // 查询新活动个数
        int unreadBacklogCount = bpmActivityWorkitemMapper.selectUnreadCount(user.getUserId(), user.getTenantId());
        newItemInfo.setUnreadBacklogCount(unreadBacklogCount);

        // 查询新项目个数
        int unreadTaskCount = taskMapper.selectUnreadCount(user.getUserId(), user.getTenantId());
        newItemInfo.setUnreadTaskCount(unreadTaskCount);

        return newItemInfo;
    }

    /**
     * 根据项目Id类查询项目分组设置信息
     * @param map
     * @return
     */
    public Map<String, TmTaskGroupSettingDTO> getProjectGroupSetting(Map<String, Object> map) {
        // "tmProjectIds" is read as a list of codes, and each definition is fetched on its own. A
        // failed fetch, including a null definition, is logged and leaves that code out of the
        // map.
        List<String> list = (List<String>)map.get("tmProjectIds");
        Map<String,TmTaskGroupSettingDTO> resultMap = new HashMap<>();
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
     * 获取部门下的项目
     * @param user
     * @return 代办
     */
    @Deprecated
    public List<ProjectCardDTO> getProjectListInDepart(AuthoredUser user) {
        List<ProjectCardDTO> result = new ArrayList<>();
        // Non-directors get an empty list. Subordinates come from the director lookup with the
        // caller removed.
        if(!eocService.isDeptDirector(user.getUserId())){
            return result;
        }

        List<EocDeptEmployeeDTO> employeeDTOList = eocService.getUserByDirectorId(user.getUserId());

        List<String> userIdList = new ArrayList<>();
        for (EocDeptEmployeeDTO employeeDTO : employeeDTOList) {
            // 去掉自己
            if(Objects.equals(employeeDTO.getUserId(), user.getUserId())){
                continue;
            }
            userIdList.add(employeeDTO.getUserId());
        }
        if(CollectionUtils.isNotEmpty(userIdList)) {
            List<ProjectCardDTO> proxyProjects = this.queryProject(userIdList,user.getTenantId(),false);

            // Only cards whose person in charge matches a subordinate are kept, and the owner
            // comes from that subordinate.
            for (ProjectCardDTO projectCardDTO : proxyProjects) {
                // 需要先查询projectCardDTO关联人员,然后去避免空指针问题
                Optional<EocDeptEmployeeDTO> employeeOption = employeeDTOList.stream().filter(x -> Objects.equals(x.getUserId(), projectCardDTO.getPersonInCharge())).findFirst();
                if(employeeOption.isPresent()) {
                    EocDeptEmployeeDTO employeeDTO = employeeOption.get();

                    projectCardDTO.setIsOwner(false);
                    projectCardDTO.setOwnerUserId(employeeDTO.getUserId());
                    projectCardDTO.setOwnerUserName(employeeDTO.getUserName());

                    result.add(projectCardDTO);
                }
            }
        }

        return result;

    }

    /**
     * Unlike getProjectListInDepart, a card with no matching selected employee is still kept, and
     * its owner fields come from an empty DTO.
     */
    List<ProjectCardDTO> getProjectCardByUserIdAndTenantId(List<String> userIdList, String tenantId,List<PersonnelStructureDTO> selectEmployees) {
        List<ProjectCardDTO> projectCardDTOList = new ArrayList<>();
        List<ProjectCardDTO> proxyProjects = this.queryProject(userIdList,tenantId,false);

        for (ProjectCardDTO projectCardDTO : proxyProjects) {
            Optional<PersonnelStructureDTO> peronOption = selectEmployees.stream().filter(x -> Objects.equals(x.getUserId(), projectCardDTO.getPersonInCharge())).findFirst();
            PersonnelStructureDTO personnelStructureDTO = new PersonnelStructureDTO();
            if (peronOption.isPresent()) {
                personnelStructureDTO = peronOption.get();
            }
            projectCardDTO.setIsOwner(false);
            projectCardDTO.setOwnerUserId(personnelStructureDTO.getUserId());
            // The owner name is the employee's title; getSelectEmpProjectInDepart strips the
            // director suffix before calling this.
            projectCardDTO.setOwnerUserName(personnelStructureDTO.getTitle());
            projectCardDTOList.add(projectCardDTO);
        }
        return projectCardDTOList;
    }

    /**
     *  查询人员架构 （主管查看项目）
     * @param user
     * @return PersonnelStructureVO
     */
    public PersonnelStructureVO getPersonnelStructure(AuthoredUser user) {
        // Gathers all departments, then the caller's direct members plus authorized subordinates.
        // It keeps only departments on a path from a member's department up to a root, builds the
        // tree and the default selection. No departments or no members give an empty result with a
        // zero count.
        PersonnelStructureVO result = new PersonnelStructureVO();
        //人员总数
        AtomicInteger empTotal = new AtomicInteger(0);
        //查询所有部门
        List<PersonnelStructureDTO> allDepartment = getAllDepartment();
        if (CollectionUtils.isEmpty(allDepartment)) {
            return new PersonnelStructureVO(new AtomicInteger(0), new ArrayList<>(), new ArrayList<>());
        }

        //查询可管理人员 1.本主管级+直接下属人员 2.主管授权下属
        String userId = user.getUserId();
        // The caller is excluded by queryDeptMembers, so the tree never lists the supervisor under
        // their own view.
        List<PersonnelStructureDTO> memberList = this.queryDeptMembers(userId);
        //查询主管授权下属
        memberList.addAll(getUserByDirectorId(allDepartment, memberList, user));
        //过滤没有人员的部门
        List<PersonnelStructureDTO> effectiveDepartList = filterEmptyDepart(allDepartment, memberList);
        // filterEmptyDepart returns nothing for an empty member list, so checking afterwards still
        // returns the empty result correctly.
        if(memberList.isEmpty()){
            return new PersonnelStructureVO(new AtomicInteger(0), new ArrayList<>(), new ArrayList<>());
        }
        //构建人员树形结构
        List<PersonnelStructureDTO> personnelStructure = buildPersonnelStructure(effectiveDepartList, memberList, empTotal);
        List<PersonnelStructureDTO> defaultSelectedEmp = defaultSelectedEmp(effectiveDepartList, memberList);

        result.setData(personnelStructure);
        result.setMembersTotal(empTotal);
        result.setDefaultSelectEmp(defaultSelectedEmp);

        return result;
    }

    /**
     * 过滤没有人员的部门
     * @param allDepartment
     * @param memberList
     * @return
     */
    private List<PersonnelStructureDTO> filterEmptyDepart(List<PersonnelStructureDTO> allDepartment, List<PersonnelStructureDTO> memberList) {
        // Each department that holds a member contributes itself and all its ancestors. The
        // TreeSet keyed by departSid removes the ancestors several departments share and orders
        // the list by departSid. Example: members in D3 and D4, both under D1, give [D3, D1, D4,
        // D1], then [D1, D3, D4].
        Map<String, List<PersonnelStructureDTO>> memberDeptInfo = memberList.stream().collect(Collectors.groupingBy(PersonnelStructureDTO::getDepartSid));

        // toMap without a merge function throws IllegalStateException on a repeated departSid, so
        // department sids must be unique here.
        Map<String, PersonnelStructureDTO> allDepartInfo = allDepartment.stream().collect(Collectors.toMap(PersonnelStructureDTO::getDepartSid, x -> x));
        Set<String> departIdList = memberDeptInfo.keySet();
        List<PersonnelStructureDTO> resultList = new ArrayList<>();
        for (String tempDepartId : departIdList) {
           findParentDepart(tempDepartId, allDepartInfo, resultList);
        }
       return resultList.stream().collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(PersonnelStructureDTO::getDepartSid))), ArrayList::new));

    }

    /**
     * Climbs parent links until a sid is not in the map. A root's parent such as "0" ends the
     * walk, and so does a department dropped for lacking a directorId.
     */
    private void findParentDepart(String departSid, Map<String, PersonnelStructureDTO> allDepartInfo, List<PersonnelStructureDTO> resultList) {
        if(allDepartInfo.containsKey(departSid)){
            PersonnelStructureDTO parentDepart = allDepartInfo.get(departSid);
            resultList.add(parentDepart);
            findParentDepart(parentDepart.getParentSid(), allDepartInfo, resultList);
        }
    }

    /**
     * 查询本主管级+直接下属人员
     * @param userId
     * @return
     */
    public List<PersonnelStructureDTO> queryDeptMembers(String userId) {
        // A null response yields an empty list. Entries for the queried user are skipped, and
        // every other entry becomes an employee leaf.
        JSONArray memberArr = eocService.queryUserDepartmentInfo(userId);
        List<PersonnelStructureDTO> list = new ArrayList<>();
        if(null == memberArr){
            return list;
        }
        for (int i = 0; i < memberArr.size(); i++) {
            JSONObject jsonObject = memberArr.getJSONObject(i);
            if(userId.equals(jsonObject.getString("userId"))){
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
                    .mainDept(jsonObject.getBoolean("mainDept"))
                    .isLeaf(true)
                    .build();
            //前端必传key字段
            employee.setKey(employee.getUserId()+employee.getDepartSid());
            list.add(employee);
        }
        return list;
    }

    /**
     * 默认选择人员（可管理的所有人员）
     * @param allDepartment
     * @param memberList
     * @return
     */
    private List<PersonnelStructureDTO> defaultSelectedEmp(List<PersonnelStructureDTO> allDepartment, List<PersonnelStructureDTO> memberList) {
        // Only members placed directly in root departments (parentSid "0") are added. Members of
        // child departments are not part of this default selection.
        Map<String, List<PersonnelStructureDTO>> memberDeptInfo = memberList.stream().collect(Collectors.groupingBy(PersonnelStructureDTO::getDepartSid));
        List<PersonnelStructureDTO> defaultSelectedEmp = new ArrayList<>();
        for (PersonnelStructureDTO personnelStructure : allDepartment) {
            if (personnelStructure.getParentSid().equals("0")) {
                // getMembersOfTheDepartment sorts and retitles the shared member objects, so this
                // call works on the entries the tree build already touched.
                List<PersonnelStructureDTO> membersOfTheDepartment = getMembersOfTheDepartment(personnelStructure, memberDeptInfo);
                if(CollectionUtils.isNotEmpty(membersOfTheDepartment)){
                    defaultSelectedEmp.addAll(membersOfTheDepartment);
                }
            }
        }
        return defaultSelectedEmp;
    }

    /**
     * 构建人员树形结构
     * @param allDepartment
     * @param memberList
     * @return
     */
    private List<PersonnelStructureDTO> buildPersonnelStructure(List<PersonnelStructureDTO> allDepartment, List<PersonnelStructureDTO> memberList, AtomicInteger count) {
        // Groups departments by parent sid and members by department sid. Each root department
        // then becomes a top node whose children are filled recursively, and count accumulates
        // every member placed.
        Map<String, List<PersonnelStructureDTO>> departParentGroup = allDepartment.stream().collect(Collectors.groupingBy(PersonnelStructureDTO::getParentSid));
        Map<String, List<PersonnelStructureDTO>> memberDeptInfo = memberList.stream().collect(Collectors.groupingBy(PersonnelStructureDTO::getDepartSid));
        List<PersonnelStructureDTO> treeList = new ArrayList<>();
        for (PersonnelStructureDTO personnelStructure : allDepartment) {
            if (personnelStructure.getParentSid().equals("0")) {
                treeList.add(personnelStructure);
                //Recursive search for children of the parent node
                personnelStructure.setChildren(findChildren(personnelStructure, departParentGroup, memberDeptInfo, count));
            }
        }
        return treeList;
    }

    /**
     * Recursive search for children of the parent node
     * @param parent
     * @param departParentGroup
     * @param memberDeptInfo
     * @return
     */
    private List<PersonnelStructureDTO> findChildren(PersonnelStructureDTO parent, Map<String, List<PersonnelStructureDTO>> departParentGroup,Map<String, List<PersonnelStructureDTO>> memberDeptInfo, AtomicInteger count){
        // Members come first in the child list, sorted with the director on top, then
        // sub-departments, each filled recursively. The count grows per department, so a user
        // listed in two departments is counted twice.
        List<PersonnelStructureDTO> childList = new ArrayList<>();
        //Add the employee under the parent node to the child collection
        List<PersonnelStructureDTO> membersOfTheDepartment = getMembersOfTheDepartment(parent, memberDeptInfo);
        //设置人员所属部门名称
        membersOfTheDepartment.forEach(m->m.setDeptName(parent.getTitle()));
        childList.addAll(membersOfTheDepartment);
        count.addAndGet(membersOfTheDepartment.size());
        //Find the subdepartments under the parent node
        List<PersonnelStructureDTO> childDepartList = departParentGroup.get(parent.getDepartSid());
        // A department with no sub-departments is a leaf of the department tree; its child list
        // holds only members.
        if(CollectionUtils.isEmpty(childDepartList)){
            return childList;
        }
        childDepartList.forEach(childDepart -> {
            childList.add(childDepart);
            childDepart.setChildren(findChildren(childDepart, departParentGroup, memberDeptInfo, count));
        });
        return childList;
    }

    /**
     * 查找所有部门下的员工
     * @param department
     * @param memberDeptInfo
     * @return
     */
    private List<PersonnelStructureDTO> getMembersOfTheDepartment(PersonnelStructureDTO department, Map<String, List<PersonnelStructureDTO>> memberDeptInfo) {
        //部分无人部门调用部门主管接口需要过滤
        if(!memberDeptInfo.containsKey(department.getDepartSid())){
            // Departments without members get a fresh empty list, which is never stored back into
            // the map.
            return new ArrayList<>();
        }
        // Returns the list held in the map itself, sorted in place. The DTOs inside are shared
        // with memberList, so title changes carry over to later uses.
        List<PersonnelStructureDTO> employeeEntities = memberDeptInfo.get(department.getDepartSid());
        empSort(employeeEntities, department);

        return employeeEntities;
    }

    private void empSort(List<PersonnelStructureDTO> employeeEntities, PersonnelStructureDTO department) {
        // The director is found before sorting. After the titles are sorted with a Chinese-locale
        // Collator, the director is moved to index 0 and given the suffix. Example: titles [B, A]
        // with director B become [A, B], then [B (主管), A].
        Optional<PersonnelStructureDTO> optional = employeeEntities.stream().filter(p -> Objects.equals(p.getUserId(), department.getDirectorId())).findFirst();

        Collections.sort(employeeEntities, (o1, o2) -> Collator.getInstance(Locale.CHINESE).compare(o1.getTitle(), o2.getTitle()));
        //主管存在人员中 将主管置顶
        if (optional.isPresent()) {
            PersonnelStructureDTO directEmp = optional.get();
            directEmp.setTitle(directEmp.getTitle() + USER_NAME_SUFFIX);
            employeeEntities.remove(directEmp);
            employeeEntities.add(0, directEmp);
        }
    }

    /**
     * 获取所有部门列表
     * @return
     */
    private List<PersonnelStructureDTO> getAllDepartment() {
        // Only departments whose JSON has a directorId key are kept. Each gets its sid as the tree
        // key and keeps its id for matching in getUserByDirectorId.
        JSONArray departmentArray = eocService.queryCurrentTenantAllDepartment();

        List<PersonnelStructureDTO> departmentEntities = new ArrayList<>();
        for(int i =0 ;i < departmentArray.size(); i ++){
            JSONObject jsonObject = departmentArray.getJSONObject(i);
            if (jsonObject.containsKey("directorId")) {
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
        }
        return departmentEntities;
    }

    /**
     * 获取已选人员的项目
     * @param personnelStructures
     * @return 直接下属
     */
    public List<ProjectCardDTO> getSelectEmpProjectInDepart(List<PersonnelStructureDTO> personnelStructures, AuthoredUser user) {
        // Only EMPLOYEE entries count, and the caller's own entry is skipped. The director suffix
        // is cut from each title before the titles become owner names. Example: "Wang (主管)"
        // becomes "Wang".
        List<ProjectCardDTO> result = new ArrayList<>();
        //主管项目中心暂只支持人员项目查询
        if(CollectionUtils.isEmpty(personnelStructures)){
            return result;
        }
        List<PersonnelStructureDTO> selectEmployees = personnelStructures.stream().filter(p -> p.getType().equals(PersonnelStructureEnum.EMPLOYEE.getType())).collect(Collectors.toList());

        List<String> userIdList = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(selectEmployees)){
            for (PersonnelStructureDTO selectEmployee : selectEmployees) {
                if(user.getUserId().equals(selectEmployee.getUserId())){
                    continue;
                }
                String userName = selectEmployee.getTitle();
                if(userName.contains(USER_NAME_SUFFIX)){
                    selectEmployee.setTitle(userName.substring(0,userName.indexOf(USER_NAME_SUFFIX)));
                }
                userIdList.add(selectEmployee.getUserId());
            }
            if(CollectionUtils.isNotEmpty(userIdList)){
                // The selected entries, titles already cleaned, are passed along so each card's
                // owner is taken from them.
                List<ProjectCardDTO> projectCardDTOList = this.getProjectCardByUserIdAndTenantId(userIdList, user.getTenantId(),selectEmployees);
                if(CollectionUtils.isNotEmpty(projectCardDTOList)){
                    result.addAll(projectCardDTOList);
                }
            }
        }
        // Both inherited steps run even on an empty result, after all cards are collected.
        handelAppPermission(result);
        handleAgentInfo(user,result);
        return result;

    }

    /**
     *  获取已保存人员架构
     * @param user
     * @return SelectedPersonnelStructureDTO
     */
    public SelectedPersonnelStructureDTO getSelectedPersonnelStructure(AuthoredUser user,String personnelStructureId) {
        // Looks up the saved selection by user, tenant and structure id.
        SelectedPersonnelStructureDTO selectedPS = new SelectedPersonnelStructureDTO();
        selectedPS.setUserId(user.getUserId());
        selectedPS.setTenantId(user.getTenantId());
        selectedPS.setPersonnelStructureId(personnelStructureId);
        SelectedPersonnelStructureDTO personnelStructure = projectMongoMapper.getPersonnelStructure(selectedPS);

        return personnelStructure;
    }

    /**
     *  保存已选人员架构
     * @param user
     * @param fieldJson
     */
    public void saveSelectedPersonnelStructure(AuthoredUser user, JSONObject fieldJson) {
        // A null body is ignored. Otherwise a new unique id and creation time are built on every
        // call, filter values are pruned, and an existing record for the same user, tenant and
        // structure id is updated, while a missing one is saved.
        if (fieldJson != null) {
            SelectedPersonnelStructureDTO selectedPS = new SelectedPersonnelStructureDTO();
            selectedPS.setPersonnelStructureId(fieldJson.getString("personnelStructureId"));
            selectedPS.setUserId(user.getUserId());
            selectedPS.setTenantId(user.getTenantId());
            selectedPS.setCreateDate(LocalDateTime.now());
            selectedPS.setUniqueId(SnowflakeIdWorker.getInstance().newId());
            JSONObject data = fieldJson.getJSONObject("data");
            handleData(data);
            selectedPS.setData(data);

            SelectedPersonnelStructureDTO personnelStructure = projectMongoMapper.getPersonnelStructure(selectedPS);
            if(personnelStructure != null){
                projectMongoMapper.update(selectedPS);
            }else{
                projectMongoMapper.save(selectedPS);
            }
        }
    }

    /**
     * 移除筛选条件中的空值
     * @param data
     */
    private void handleData(JSONObject data) {
        // For every seniorFilter entry, values that turn into an empty JSON object are removed
        // from the values array read through JSONObject.fromObject. Any failure is logged and the
        // data is stored as it stands.
        try {
            if (data != null) {
                JSONArray seniorFilter = data.getJSONArray("seniorFilter");
                if (CollectionUtils.isNotEmpty(seniorFilter)) {
                    seniorFilter.forEach(o -> {
                        JSONObject jsonObject = JSONObject.fromObject(o);
                        JSONArray values = jsonObject.getJSONArray("values");
                        if (CollectionUtils.isNotEmpty(values)) {
                            values.removeIf(o1 -> JSONObject.fromObject(o1).isEmpty());
                        }
                    });
                }

                // commonFilter values may be plain strings. These are kept and never passed to
                // JSONObject.fromObject, so only non-string values that turn into empty objects
                // are removed.
                JSONArray commonFilter = data.getJSONArray("commonFilter");
                if (CollectionUtils.isNotEmpty(commonFilter)) {
                    commonFilter.forEach(o -> {
                        JSONObject jsonObject = JSONObject.fromObject(o);
                        JSONArray values = jsonObject.getJSONArray("values");
                        if (CollectionUtils.isNotEmpty(values)) {
                            // 字符串类型的值保留
                            values.removeIf(o1 -> !(o1 instanceof String) && JSONObject.fromObject(o1).isEmpty());
                        }
                    });
                }
            }
        } catch (Exception e) {
            log.error("project_personnel_structure data handle error,", e);
        }
    }
    /**
     * 查询主管授权下属
     * @param allDepartment
     * @param memberList
     * @param user
     * @return
     */
    private List<PersonnelStructureDTO> getUserByDirectorId(List<PersonnelStructureDTO> allDepartment, List<PersonnelStructureDTO> memberList, AuthoredUser user) {
        // Indexes departments by deptId, keeping the first on repeats, then adds the subordinates
        // the EOC lookup returns. Skipped are the caller, anyone whose deptId matches no kept
        // department, and anyone already present with the same user-plus-department key. Example:
        // member key u7+S2 exists and u7 comes back in the department with sid S2, so u7 is
        // skipped.
        List<PersonnelStructureDTO> resultList = new ArrayList<>();
        Map<String, PersonnelStructureDTO> allDepartmentMap = allDepartment.stream()
                .collect(Collectors.toMap(PersonnelStructureDTO::getDeptId, Function.identity(), (oldValue, newValue) -> oldValue));
        log.info("getUserByDirectorId-allDepartmentMap:{}", JsonUtils.objectToString(allDepartmentMap));

        List<String> memberKeyList = memberList.stream().map(PersonnelStructureDTO::getKey).collect(Collectors.toList());
        log.info("getUserByDirectorId-memberKeyList:{}", JsonUtils.objectToString(memberKeyList));

        List<EocDeptEmployeeDTO> employeeDTOList = eocService.getUserByDirectorId(user.getUserId());
        log.info("getUserByDirectorId-employeeDTOList:{}", JsonUtils.objectToString(employeeDTOList));

        if (CollectionUtils.isNotEmpty(employeeDTOList)) {
            for (EocDeptEmployeeDTO eocDeptEmployeeDTO : employeeDTOList) {
                if (Objects.equals(eocDeptEmployeeDTO.getUserId(), user.getUserId())) {
                    continue;
                }

                PersonnelStructureDTO deptMap = allDepartmentMap.get(eocDeptEmployeeDTO.getDeptId());
                if (null == deptMap || memberKeyList.contains(eocDeptEmployeeDTO.getUserId() + deptMap.getDepartSid())) {
                    continue;
                }

                // The new employee inherits the department's director and parent sid so the tree
                // and sorting treat it like a direct member.
                PersonnelStructureDTO employee = PersonnelStructureDTO.builder()
                        .userId(eocDeptEmployeeDTO.getUserId())
                        .departSid(deptMap.getDepartSid())
                        .title(eocDeptEmployeeDTO.getUserName())
                        .directorId(deptMap.getDirectorId())
                        .type(PersonnelStructureEnum.EMPLOYEE.getType())
                        .parentSid(deptMap.getParentSid())
                        .isLeaf(true)
                        .build();
                //前端必传key字段
                employee.setKey(employee.getUserId() + employee.getDepartSid());
                resultList.add(employee);
            }
        }

        return resultList;
    }

    public void delete(AuthoredUser user, ProjectDeleteDTO projectDeleteDTO) {
        // The serial number is first resolved to a project business record. Without one, or
        // without a card id, the method throws a 500 BusinessException and nothing is deleted.
        // After the PTM delete, local rows are archived before they are deleted, because the
        // archive step reads the same rows the delete removes. Smart data comparisons are removed
        // last.
        log.info("[project-delete] delete project start , processSerialNumber = {} , userId = {} , tenantId = {}",
                projectDeleteDTO.getProcessSerialNumber(), user.getUserId(), user.getTenantId());
        //通过 processSerialNumber 获取projectBusinessDTO
        PtmProjectBusinessDTO projectBusiness = ptmService.getProjectBusinessByProcessSerNum(projectDeleteDTO.getProcessSerialNumber());
        log.info("[project-delete] getProjectBusinessByProcessSerNum end ,processSerialNumber = {} ,result = {}",
                projectDeleteDTO.getProcessSerialNumber(), JsonUtils.objectToString(projectBusiness));
        if(null != projectBusiness && null != projectBusiness.getProjectCardId()) {
            //调用PTM删除项目
            log.info("[project-delete] execute PTM delete , processSerialNumber = {}",projectDeleteDTO.getProcessSerialNumber());
            ptmService.deleteProjectByProcessSerNum(projectDeleteDTO.getProcessSerialNumber());
            log.info("[project-delete] record deleted data , processSerialNumber = {}, projectBusiness = {},  user = {}",
                    projectDeleteDTO.getProcessSerialNumber(), JsonUtils.objectToString(projectBusiness), JsonUtils.objectToString(user));
            this.recordDeleteData(projectBusiness, user, projectDeleteDTO);
            log.info("[project-delete] execute atmc deleted data , projectBusiness = {},  user = {}",JsonUtils.objectToString(projectBusiness), JsonUtils.objectToString(user));
            this.executeDeleteData(projectBusiness, user);
            log.info("[project-delete] execute SD delete dataComparison , activityIdList = {}, projectIdList = {}, tenantId = {}",
                    JsonUtils.objectToString(projectBusiness.getActivityIdList()),
                    JsonUtils.objectToString(projectBusiness.getProjectIdList()),
                    user.getTenantId());
            this.executeDeleteSdData(projectBusiness.getActivityIdList(), projectBusiness.getProjectIdList(), user.getTenantId());
            log.info("[project-delete] delete project end , processSerialNumber = {} , userId = {} , tenantId = {}",
                    projectDeleteDTO.getProcessSerialNumber(), user.getUserId(), user.getTenantId());
        }else{
            throw BusinessException.create(500,"invalid processSerialNumber");
        }
    }

    private void executeDeleteSdData(List<Long> activityIdList, List<Long> projectIdList, String tenantId) {
        // Project ids are removed under type "task" and activity ids under "activity", both
        // converted to strings; an empty list skips its call.
        if(CollectionUtil.isNotEmpty(projectIdList)){
            smartDataService.deleteDataComparison(tenantId, "task", projectIdList.stream()
                    .map(String::valueOf).collect(Collectors.toList()));
        }
        if(CollectionUtil.isNotEmpty(activityIdList)){
            smartDataService.deleteDataComparison(tenantId, "activity", activityIdList.stream()
                    .map(String::valueOf).collect(Collectors.toList()));
        }
    }

    /**
     * Deletes the card, its backlogs, pin records, messages and Mongo entries. The conditions
     * match the record methods one for one, so what was archived is what gets removed.
     */
    private void executeDeleteData(PtmProjectBusinessDTO projectBusiness, AuthoredUser user) {
        log.info("[project-delete] delete ptm_project_card, projectCardId = {}, tenantId = {}", projectBusiness.getProjectCardId(), user.getTenantId());
        this.deletePtmProjectCard(projectBusiness.getProjectCardId(), user.getTenantId());
        log.info("[project-delete] delete ptm_backlog, backlogIdList = {}, tenantId = {}", JsonUtils.objectToString(projectBusiness.getBacklogIdList()), user.getTenantId());
        this.deletePtmBacklog(projectBusiness.getBacklogIdList(), user.getTenantId());
        log.info("[project-delete] delete task_pinning_user, projectCardId = {}, tenantId = {}", projectBusiness.getProjectCardId(), user.getTenantId());
        this.deleteTaskPinningUser(projectBusiness.getProjectCardId(), user.getTenantId());
        log.info("[project-delete] delete ptm_project_card, projectCardId = {}, backlogIdList = {}, tenantId = {}",
                projectBusiness.getProjectCardId(),
                JsonUtils.objectToString(projectBusiness.getBacklogIdList()),
                user.getTenantId());
        this.deleteTaskWorkitemMessage(projectBusiness.getProjectCardId(), projectBusiness.getBacklogIdList(), user.getTenantId());
        log.info("[project-delete] delete atmc_Bk, workItemIdList = {}, projectIdList = {}, tenantId = {}",
                JsonUtils.objectToString(projectBusiness.getWorkItemIdList()),
                JsonUtils.objectToString(projectBusiness.getProjectIdList()),
                user.getTenantId());
        this.deleteAtmcBk(projectBusiness.getWorkItemIdList(), projectBusiness.getProjectIdList(), user.getTenantId());
    }

    private void deleteAtmcBk(List<Long> workItemIdList, List<Long> projectIdList, String tenantId) {
       // Removes tenant-scoped Mongo documents of type workitem whose cardId is a work item id,
       // then those of type task whose cardId is a project id; an empty list skips its part.
       if(CollectionUtil.isNotEmpty(workItemIdList)){
           //活动
           Criteria criteria = Criteria.where("type").is("workitem").and("cardId").in(workItemIdList);
           Query query = Query.query(criteria);
           mongodbService.delete(query,tenantId);
       }
        if(CollectionUtil.isNotEmpty(projectIdList)){
            //项目
            Criteria criteria = Criteria.where("type").is("task").and("cardId").in(projectIdList);
            Query query = Query.query(criteria);
            mongodbService.delete(query,tenantId);
        }
    }

    private void deleteTaskWorkitemMessage(Long projectCardId, List<Long> backlogIdList, String tenantId) {
        // First removes project messages for this tenant with type ptmProject and cardId equal to
        // the card id. The backlog messages below are matched only on type ptmBacklog and the
        // backlog ids, the same conditions recordTaskWorkitemMessage reads with.
        LambdaQueryWrapper<TaskWorkitemMessage> queryWrapper = Wrappers.<TaskWorkitemMessage>lambdaQuery()
                .eq(TaskWorkitemMessage::getTenantId, tenantId)
                .eq(TaskWorkitemMessage::getCardType,"ptmProject")
                .eq(TaskWorkitemMessage::getCardId,projectCardId);
        taskWorkitemMessageMapper.delete(queryWrapper);

        if(CollectionUtil.isNotEmpty(backlogIdList)){
            queryWrapper.clear();
            queryWrapper = Wrappers.<TaskWorkitemMessage>lambdaQuery()
                    .eq(TaskWorkitemMessage::getCardType,"ptmBacklog")
                    .in(TaskWorkitemMessage::getCardId,backlogIdList);
            taskWorkitemMessageMapper.delete(queryWrapper);
        }
    }

    /**
     * Pin records store the project card id as mainTaskId and are removed by that and the tenant.
     */
    private void deleteTaskPinningUser(Long projectCardId, String tenantId) {
        LambdaQueryWrapper<TaskPinningUser> queryWrapper = Wrappers.<TaskPinningUser>lambdaQuery()
                .eq(TaskPinningUser::getTenantId, tenantId)
                .eq(TaskPinningUser::getMainTaskId, projectCardId);
        taskPinningUserMapper.delete(queryWrapper);
    }

    private void deletePtmBacklog(List<Long> backlogIdList, String tenantId) {
        // Returning early keeps an empty id list out of the in condition.
        if(CollectionUtil.isEmpty(backlogIdList)){
            return;
        }
        LambdaQueryWrapper<PtmBacklog> queryWrapper = Wrappers.<PtmBacklog>lambdaQuery()
                .eq(PtmBacklog::getTenantId, tenantId)
                .in(PtmBacklog::getBacklogId, backlogIdList);
        ptmBacklogMapper.delete(queryWrapper);
    }

    private void deletePtmProjectCard(Long projectCardId, String tenantId) {
        LambdaQueryWrapper<PtmProjectCard> queryWrapper = Wrappers.<PtmProjectCard>lambdaQuery()
                .eq(PtmProjectCard::getId, projectCardId)
                .eq(PtmProjectCard::getTenantId, tenantId);
        ptmProjectCardMapper.delete(queryWrapper);
    }

    /**
     * 沉淀历史数据
     * @param projectBusiness
     * @param user
     */
    private void recordDeleteData(PtmProjectBusinessDTO projectBusiness, AuthoredUser user,
                                  ProjectDeleteDTO projectDeleteDTO) {
        // Each record step reads the rows its delete counterpart will remove and writes them as
        // history documents to "project_delete". The delete request is stored as the condition and
        // the row as the data.
        log.info("[project-delete] record ptm_project_card start, projectCardId = {}, user = {}",
                projectBusiness.getProjectCardId(),JsonUtils.objectToString(user));
        this.recordPtmProjectCard(projectBusiness.getProjectCardId(), user, projectDeleteDTO);
        log.info("[project-delete] record ptm_backlog start, backlogIdList = {}, user = {}",
                JsonUtils.objectToString(projectBusiness.getBacklogIdList()),JsonUtils.objectToString(user));
        this.recordPtmBacklog(projectBusiness.getBacklogIdList(), user, projectDeleteDTO);
        log.info("[project-delete] record task_pinning_user start, projectCardId = {}, user = {}",
                projectBusiness.getProjectCardId(),JsonUtils.objectToString(user));
        this.recordTaskPinningUser(projectBusiness.getProjectCardId(), user, projectDeleteDTO);
        log.info("[project-delete] record task_workitem_message start, projectCardId = {}, backlogIdList = {}, user = {}",
                projectBusiness.getProjectCardId(),
                JsonUtils.objectToString(projectBusiness.getBacklogIdList()),
                JsonUtils.objectToString(user));
        this.recordTaskWorkitemMessage(projectBusiness.getProjectCardId(), projectBusiness.getBacklogIdList(), user, projectDeleteDTO);

        log.info("[project-delete] record atmc_bk start, WorkItemIdList = {}, ProjectIdList = {}, user = {}",
                JsonUtils.objectToString(projectBusiness.getWorkItemIdList()),
                JsonUtils.objectToString(projectBusiness.getProjectIdList()),
                JsonUtils.objectToString(user));
        this.recordAtmcBk(projectBusiness.getWorkItemIdList(), projectBusiness.getProjectIdList(), user, projectDeleteDTO);
    }

    /**
     * Collects the Mongo entries for the work items and projects with the same criteria
     * deleteAtmcBk uses, then inserts one history document per entry; nothing is inserted when
     * both queries are empty.
     */
    private void recordAtmcBk(List<Long> workItemIdList, List<Long> projectIdList, AuthoredUser user,ProjectDeleteDTO projectDeleteDTO){
        List<Map> atmcBkMapList = new ArrayList<>();
        if(CollectionUtil.isNotEmpty(workItemIdList)){
            //活动
            Criteria criteria = Criteria.where("type").is("workitem").and("cardId").in(workItemIdList);
            Query query = Query.query(criteria);
            List<Map> atmcBkList = mongodbService.query(user.getTenantId(), query);
            log.info("[project-delete] record atmc_bk, query data, type = workitem, cardId = {}, tenantId = {}, atmcBkList = {}",
                    JsonUtils.objectToString(workItemIdList),
                    user.getTenantId(),
                    JsonUtils.objectToString(atmcBkList));
            atmcBkMapList.addAll(atmcBkList);
        }
        if(CollectionUtil.isNotEmpty(projectIdList)){
            //项目
            Criteria criteria = Criteria.where("type").is("task").and("cardId").in(projectIdList);
            Query query = Query.query(criteria);
            List<Map> atmcBkList = mongodbService.query(user.getTenantId(), query);
            log.info("[project-delete] record atmc_bk, query data, type = task, cardId = {}, tenantId = {}, atmcBkList = {}",
                    JsonUtils.objectToString(projectIdList),
                    user.getTenantId(),
                    JsonUtils.objectToString(atmcBkList));
            atmcBkMapList.addAll(atmcBkList);
        }
        if(CollectionUtil.isNotEmpty(atmcBkMapList)){
            List<Map<String, Object>> historyDataMapList = new ArrayList<>();
            atmcBkMapList.forEach(atmcBkMap -> historyDataMapList.add(this.buildHistoryData(user, "projectDelete",
                    HistoryDataTypeEnum.ATMC_BK, BeanUtil.beanToMap(projectDeleteDTO), atmcBkMap)));
            log.info("[project-delete] record atmc_bk into mongodb, historyDataMapList = {}", JsonUtils.objectToString(historyDataMapList));
            historyDataMongodbService.insert(historyDataMapList, "project_delete");
        }
    }
    /**
     * Reads the project-level messages with tenant, card id and type ptmProject, then backlog
     * messages by type and ids only. Both sets go into one history insert, which is skipped when
     * both are empty.
     */
    private void recordTaskWorkitemMessage(Long projectCardId, List<Long> backlogIdList, AuthoredUser user,
                                           ProjectDeleteDTO projectDeleteDTO) {
        List<TaskWorkitemMessage> taskWorkitemMessageList = new ArrayList<>();
        LambdaQueryWrapper<TaskWorkitemMessage> queryWrapper = Wrappers.<TaskWorkitemMessage>lambdaQuery()
                .eq(TaskWorkitemMessage::getTenantId, user.getTenantId())
                .eq(TaskWorkitemMessage::getCardId, projectCardId)
                .eq(TaskWorkitemMessage::getCardType, "ptmProject");
        List<TaskWorkitemMessage> taskWorkitemMessages = taskWorkitemMessageMapper.selectList(queryWrapper);
        log.info("[project-delete] record task_workitem_message, query data, cardType = ptmProject, cardId = {}, tenantId = {}, taskWorkitemMessages = {}",
                projectCardId,
                user.getTenantId(),
                JsonUtils.objectToString(taskWorkitemMessages));
        taskWorkitemMessageList.addAll(taskWorkitemMessages);
        if(CollectionUtil.isNotEmpty(backlogIdList)){
            queryWrapper.clear();
            queryWrapper = Wrappers.<TaskWorkitemMessage>lambdaQuery()
                    .in(TaskWorkitemMessage::getCardId,backlogIdList)
                    .eq(TaskWorkitemMessage::getCardType, "ptmBacklog");
            List<TaskWorkitemMessage> workitemMessages = taskWorkitemMessageMapper.selectList(queryWrapper);
            log.info("[project-delete] record task_workitem_message, query data, cardType = ptmBacklog, cardId = {}, tenantId = {}, taskWorkitemMessages = {}",
                    JsonUtils.objectToString(backlogIdList),
                    user.getTenantId(),
                    JsonUtils.objectToString(workitemMessages));
            taskWorkitemMessageList.addAll(workitemMessages);
        }

        if(CollectionUtils.isNotEmpty(taskWorkitemMessageList)){
            List<Map<String, Object>> historyDataMapList = new ArrayList<>();
            taskWorkitemMessageList.forEach(taskWorkitemMessage ->
                    historyDataMapList.add(this.buildHistoryData(user, "projectDelete",
                            HistoryDataTypeEnum.TASK_WORKITEM_MESSAGE, BeanUtil.beanToMap(projectDeleteDTO),
                            BeanUtil.beanToMap(taskWorkitemMessage))));
            log.info("[project-delete] record task_workitem_message into mongodb, historyDataMapList = {}",
                    JsonUtils.objectToString(historyDataMapList));
            historyDataMongodbService.insert(historyDataMapList, "project_delete");
        }
    }

    /**
     * Archives the pin records that deleteTaskPinningUser will remove, one history document per
     * row.
     */
    private void recordTaskPinningUser(Long projectCardId, AuthoredUser user, ProjectDeleteDTO projectDeleteDTO) {
        LambdaQueryWrapper<TaskPinningUser> queryWrapper = Wrappers.<TaskPinningUser>lambdaQuery()
                .eq(TaskPinningUser::getTenantId, user.getTenantId())
                .eq(TaskPinningUser::getMainTaskId, projectCardId);
        List<TaskPinningUser> taskPinningUserList = taskPinningUserMapper.selectList(queryWrapper);
        log.info("[project-delete] record task_pinning_user, query data, projectCardId = {}, tenantId = {}, taskPinningUserList = {}",
                projectCardId, user.getTenantId(), JsonUtils.objectToString(taskPinningUserList));
        if(CollectionUtil.isNotEmpty(taskPinningUserList)){
            List<Map<String, Object>> historyDataMapList = new ArrayList<>();
            taskPinningUserList.forEach(taskPinningUser ->
                    historyDataMapList.add(this.buildHistoryData(user, "projectDelete",
                            HistoryDataTypeEnum.TASK_PINNING_USER, BeanUtil.beanToMap(projectDeleteDTO),
                            BeanUtil.beanToMap(taskPinningUser))));
            log.info("[project-delete] record task_pinning_user into mongodb, historyDataMapList = {}",
                    JsonUtils.objectToString(historyDataMapList));
            historyDataMongodbService.insert(historyDataMapList, "project_delete");
        }
    }

    /**
     * Skips the query entirely when there are no backlog ids, mirroring deletePtmBacklog.
     */
    private void recordPtmBacklog(List<Long> backlogIdList, AuthoredUser user, ProjectDeleteDTO projectDeleteDTO) {
        if(CollectionUtil.isEmpty(backlogIdList)){
            return;
        }
        LambdaQueryWrapper<PtmBacklog> queryWrapper = Wrappers.<PtmBacklog>lambdaQuery()
                .eq(PtmBacklog::getTenantId, user.getTenantId())
                .in(PtmBacklog::getBacklogId, backlogIdList);
        List<PtmBacklog> ptmBacklogList = ptmBacklogMapper.selectList(queryWrapper);
        log.info("[project-delete] record ptm_backlog, query data, backlogIdList = {}, tenantId = {}, ptmBacklogList = {}",
                JsonUtils.objectToString(backlogIdList), user.getTenantId(), JsonUtils.objectToString(ptmBacklogList));
        if(CollectionUtil.isNotEmpty(ptmBacklogList)){
            List<Map<String, Object>> historyDataMapList = new ArrayList<>();
            ptmBacklogList.forEach(ptmBacklog ->
                    historyDataMapList.add(this.buildHistoryData(user, "projectDelete",
                            HistoryDataTypeEnum.PTM_BACKLOG, BeanUtil.beanToMap(projectDeleteDTO),
                            BeanUtil.beanToMap(ptmBacklog))));
            log.info("[project-delete] record ptm_backlog into mongodb, historyDataMapList = {}",
                    JsonUtils.objectToString(historyDataMapList));
            historyDataMongodbService.insert(historyDataMapList, "project_delete");
        }
    }

    /**
     * The card is read with selectOne by id and tenant and archived with a single save rather than
     * a list insert; no row means nothing is written.
     */
    private void recordPtmProjectCard(Long projectCardId, AuthoredUser user, ProjectDeleteDTO projectDeleteDTO) {
        LambdaQueryWrapper<PtmProjectCard> queryWrapper = Wrappers.<PtmProjectCard>lambdaQuery()
                .eq(PtmProjectCard::getId, projectCardId)
                .eq(PtmProjectCard::getTenantId, user.getTenantId());
        PtmProjectCard ptmProjectCard = ptmProjectCardMapper.selectOne(queryWrapper);
        log.info("[project-delete] record ptm_project_card, query data, projectCardId = {}, tenantId = {}, ptmProjectCard = {}",
                projectCardId, user.getTenantId(), JsonUtils.objectToString(ptmProjectCard));
        if(null != ptmProjectCard){
            Map<String, Object> historyDataMap =  buildHistoryData(user, "projectDelete",
                    HistoryDataTypeEnum.PTM_PROJECT_CARD, BeanUtil.beanToMap(projectDeleteDTO),
                    BeanUtil.beanToMap(ptmProjectCard));
            log.info("[project-delete] record ptm_project_card into mongodb, historyDataMap = {}", JsonUtils.objectToString(historyDataMap));
            historyDataMongodbService.save(historyDataMap, "project_delete");
        }
    }

    /**
     * Wraps one archived row with who deleted it and when. DateUtil.formatDateTime gives
     * "yyyy-MM-dd HH:mm:ss" in the server zone, and dataType comes from the enum so each source
     * table can be told apart.
     */
    private Map<String, Object> buildHistoryData(AuthoredUser user, String dimension, HistoryDataTypeEnum dataTypeEnum, Map<String, Object> condition, Map<String, Object> data) {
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

    public List<PtmProjectCard> getProjectCardByIds(List<Long> idList) {
        // Cards found in PTM records come first and carry only id and projectCode. The remaining
        // ids are loaded from the local card table. Example: ids [1, 2, 3] with PTM returning 1
        // and 3 leads to a local query for [2].
        List<PtmProjectCard> ptmProjectCardList = new ArrayList<>();
        if (CollectionUtil.isEmpty(idList)) {
            return ptmProjectCardList;
        }
        List<PtmProjectCardRecordDTO> projectCardRecordList = ptmService.getProjectCardRecordByProjectCardIds(idList);
        List<Long> ptmProjectId = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(projectCardRecordList)) {
            ptmProjectId = projectCardRecordList.stream().map(PtmProjectCardRecordDTO::getId).collect(Collectors.toList());
            // convert to ptmProjectCard
            projectCardRecordList.forEach(ptmProjectCardRecordDTO -> {
                PtmProjectCard ptmProjectCard = new PtmProjectCard();
                ptmProjectCard.setProjectCode(ptmProjectCardRecordDTO.getProjectDefCode());
                ptmProjectCard.setId(ptmProjectCardRecordDTO.getId());
                ptmProjectCardList.add(ptmProjectCard);
            });
        }
        //移除idList中已查到的项目卡片
        idList = new ArrayList<>(CollectionUtil.subtract(idList, ptmProjectId));
        if (CollectionUtils.isNotEmpty(idList)) {
            List<PtmProjectCard> ptmProjectCards = ptmProjectCardMapper.selectBatchIds(idList);
            ptmProjectCardList.addAll(ptmProjectCards);
        }
        return ptmProjectCardList;
    }

    /**
     * 查询新增项目定义
     * @param user
     * @param type
     * @return
     */
    public List<ProjectAndTaskDefDto> getListDef(AuthoredUser user, String type) {
        // Type "0" loads project definitions and "1" loads task definitions; any other value
        // returns an empty list. Names are then translated into the user's language.
        List<ProjectAndTaskDefDto> result = new ArrayList<>();
        if("0".equals(type)){
            result = historyMapper.queryListDefForProject(user.getUserId(),user.getTenantId());
        }
        if("1".equals(type)){
            result = historyMapper.queryListDefForTask(user.getUserId(),user.getTenantId());
        }
        if(CollectionUtils.isNotEmpty(result)){
            processData(result,user);
        }
        return result;
    }

    private void processData(List<ProjectAndTaskDefDto> result, AuthoredUser user) {
        // The language is resolved once for the user and applied to every definition name through
        // MessageUtils.
        String langName = userService.getUserLangNameByUserId(user.getUserId(),user.getTenantId(),user.getToken());
        for (ProjectAndTaskDefDto projectAndTaskDefDto : result) {
            String taskTargetName = MessageUtils.getMessageByLanguage(projectAndTaskDefDto.getDefName(), langName);
            projectAndTaskDefDto.setDefName(taskTargetName);
        }
    }


    /**
     * 根据项目id和活动的tmId来确定回溯信息
     * @param tmProjectId
     * @param tmActivityId
     * @return
     */
    public ProjectPhasesDTO getProjectReturnMilestone(String tmProjectId,String tmActivityId) {
        // Turns the definition's phases into phase entries, each listing its task codes with names
        // from taskNames; a code missing from taskNames gets a null name. A missing definition or
        // an empty phase list gives an empty DTO.
        TmTaskDefineResponseDTO tmTaskDefineResponseDTO = themeMapService.getTask(tmProjectId);
        if (tmTaskDefineResponseDTO == null || CollectionUtils.isEmpty(tmTaskDefineResponseDTO.getPhases())) {
            return new ProjectPhasesDTO();
        }
        List<TmTaskDefineResponseDTO.TmTaskCode> phases = tmTaskDefineResponseDTO.getPhases();
        Map taskNameMap = tmTaskDefineResponseDTO.getTaskNames();

        List<ProjectPhasesDTO.TaskCode> projectPhases = new ArrayList<>();
        for (TmTaskDefineResponseDTO.TmTaskCode tmTaskCode : phases) {
            List<ProjectPhasesDTO.PhasesTask> phasesTasks = new ArrayList<>();

            if (CollectionUtils.isNotEmpty(tmTaskCode.getTaskCodes())) {
                for (String taskCode : tmTaskCode.getTaskCodes()) {
                    ProjectPhasesDTO.PhasesTask phasesTask = new ProjectPhasesDTO.PhasesTask();
                    phasesTask.setCode(taskCode);
                    phasesTask.setName(taskNameMap.get(taskCode));
                    phasesTasks.add(phasesTask);
                }
            }

            ProjectPhasesDTO.TaskCode phasesTaskCode = new ProjectPhasesDTO.TaskCode();
            phasesTaskCode.setCode(tmTaskCode.getCode());
            phasesTaskCode.setName(tmTaskCode.getName());
            phasesTaskCode.setTasks(phasesTasks);

            projectPhases.add(phasesTaskCode);
        }

        ProjectPhasesDTO projectPhasesDTO = new ProjectPhasesDTO();
        projectPhasesDTO.setPhases(projectPhases);

        return projectPhasesDTO;
    }

    /**
     * 添加卡片字段
     *
     * @param list
     */
    public void addDataFieldsV2(List<ProjectCardDTO> list, AuthoredUser user, String pageCode) {
        // Sends the page code and the distinct tmTaskIds in one theme map call and returns without
        // calling when there are none. Each card then gets the CardConfigDTO list under "config"
        // of its code's entry, and its method from the response's businessMessageSourceMethodMap
        // keyed by the same code. Any exception is printed and swallowed, so cards updated before
        // it keep their changes.
        try {
            StopWatch stopWatch = new StopWatch();
            stopWatch.start("km rule v2 process time");
            cn.hutool.json.JSONObject param = new cn.hutool.json.JSONObject();
            param.putIfAbsent("pageCode", pageCode);
            Set<String> codes = new HashSet<>();
            codes.addAll(list.stream().map(ProjectCardDTO::getTmTaskId).collect(Collectors.toSet()));
            log.info(" process time v2 get km rule data :{}",param);

            if (codes.isEmpty()) {
                stopWatch.stop();
                return;
            }
            param.putIfAbsent("codes", codes);
            Map<String, Object> cardConfig = themeMapService.postCardConfigByType(param);
            stopWatch.stop();
            log.info("【cardConfig-data: {}】", cardConfig);

            // 将集合中的元素映射到相应的属性上
            list.forEach(e -> {
                // A code with no entry in the response leaves that card untouched.
                Object o = cardConfig.get(e.getTmTaskId());
                if (o == null) {
                    return;
                }
                // The entry is round-tripped through JSON into a map of lists, with errors
                // ignored, so the "config" list can be converted to CardConfigDTO.
                Map<String, List> config = JSONUtil.toBean(JSONUtil.toJsonStr(o), new TypeReference<Map<String, List>>() {}, true);
                if (config != null) {
                    e.setCardConfig(JSONUtil.toList(JSONUtil.parseArray(config.get("config")), CardConfigDTO.class));
                }
                // businessMessageSourceMethodMap is a top-level key of the same response, next to
                // the per-code entries, and is keyed by tmTaskId.
                cn.hutool.json.JSONObject jsonObject = JSONUtil.parseObj(JSONUtil.toJsonStr(cardConfig.get("businessMessageSourceMethodMap")));
                e.setBusinessMessageSourceMethod(jsonObject.getStr(e.getTmTaskId()));
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 流程管理 - 卡片内容配置 查询某类型的卡片字段
     * @param request
     * @return
     */
    public List<TaskCardFieldVO> customColumn(ProjectCustomColumnRequest request) {
        // Passes the request straight to the theme map service and returns its field list
        // unchanged.
        List<TaskCardFieldVO> taskCardFieldVOS = themeMapService.customColumn(request);
        return taskCardFieldVOS;
    }

}
