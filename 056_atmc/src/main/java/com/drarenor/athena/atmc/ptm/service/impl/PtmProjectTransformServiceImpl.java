/*
 * Builds project-card views from the PTM remote service and local project-card rows, and writes
 * project name and time changes back to both. setProjectCardList is the shared merge step. It
 * takes remote card items and local rows matched by id, batch-loads the latest project records and
 * task records, and turns backlogs into task maps. It then enriches the cards with theme-map
 * lookups for reassignability, approval subtitles and custom open actions. The board path runs
 * getTaskEnginePanelInfo, getTaskEngineRouteV2, formatActivityV2 and getTaskEngineTaskPanelV2,
 * then fills missing block states backward in setActivitiesState. Several entry points first call
 * enablePTM and return an empty result when no PTM URI is configured. Lookup caches are local to
 * each call, so the instance holds no state beyond its injected collaborators.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.bpm.ProcessState;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.TaskPanelActivityDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.task.TaskExtendDTO;
import com.drarenor.athena.atmc.common.domain.task.TaskSourceDTO;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.common.util.BacklogAbstractUtil;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
import com.drarenor.athena.atmc.core.meta.enums.BpmEngineCategoryEnum;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.im.ImService;
import com.drarenor.athena.atmc.http.restful.im.model.ImNeteaseUserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogForProjectCardDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardPanelDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.drarenor.athena.atmc.route.model.RouteItemDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelRouteV2DTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelSelectRouteV2DTO;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class PtmProjectTransformServiceImpl implements PtmProjectTransformService {
    private static final Logger log = LoggerFactory.getLogger(PtmProjectTransformServiceImpl.class);

    /**
     * Read only by enablePTM, which uses the configured PTM URI as the on/off switch for the
     * PTM-backed operations.
     */
    @Autowired
    private EnvProperties envProperties;

    /**
     * Local project-card rows: partial rows are read by id to overlay summary, read and favorite
     * data, and name and time columns are updated after a remote batch update succeeds.
     */
    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;

    /**
     * Remote PTM service that supplies card items, backlogs, task and project records and panel
     * data, and that performs the batch update and close operations.
     */
    @Autowired
    private PtmService ptmService;

    /**
     * Theme-map service consulted for assign configuration, approval subtitles and per-definition
     * card config.
     */
    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    private ImService imService;
    /**
     * Used only by getTaskEnginePanelInfo to load the local card row, whose presence decides
     * whether the incoming id is a card id or a project id.
     */
    @Autowired
    private CommonPtmTransformService commonPtmTransformService;
    @Resource
    private BacklogAbstractUtil backlogAbstractUtil;

    @Override
    public List<ProjectCardDTO> queryProjectCardList(String userId) {
        // Wraps the single id in a one-element list so both overloads share the same path; a null
        // userId becomes a list holding one null.
        return queryProjectCardList(Arrays.asList(userId));
    }

    @Override
    public List<ProjectCardDTO> queryProjectCardList(List<String> userIdList) {
        // Returned as-is, empty, when PTM is disabled, so callers get an empty list rather than
        // null.
        List<ProjectCardDTO> list = new ArrayList<>();
        if(!enablePTM()){
            return list;
        }
        log.info("queryProjectCardList-user:{}", AppAuthContextHolder.getContext().getAuthoredUser());
        // Remote card items for the users; each item carries its backlog list, which
        // setProjectCardList turns into task maps.
        List<PtmProjectCardItemDTO> ptmProjectCardList = ptmService.queryProjectCardList(userIdList);
        List<Long> projectCardIds  = ptmProjectCardList.stream().map(PtmProjectCardItemDTO::getId).collect(Collectors.toList());
        List<PtmProjectCard> projectCardList = new ArrayList<>();
        // The database is queried only when the remote call found cards. With no ids, the local
        // list stays empty and the cards keep the builder defaults for local-only fields.
        if(CollectionUtils.isNotEmpty(projectCardIds)){
            projectCardList = ptmProjectCardMapper.getProjectCardPartialByIds(projectCardIds);
        }
        list = setProjectCardList(projectCardList,ptmProjectCardList);
        return list;
    }

    @Override
    public List<ProjectCardDTO> queryPinningProjectCardById(List<Long> projectCardIdList) {
        // Same shape as queryProjectCardList, but the card ids come from the caller, for example
        // pinned cards, instead of from a user lookup.
        List<ProjectCardDTO> list = new ArrayList<>();
        if(!enablePTM()) {
            return list;
        }
        List<PtmProjectCard> projectCardList = new ArrayList<>();
        // An empty or null id list skips only the database read; the remote query below still runs
        // with the list as given.
        if(CollectionUtils.isNotEmpty(projectCardIdList)){
            projectCardList = ptmProjectCardMapper.getProjectCardPartialByIds(projectCardIdList);
        }

        // 从ptm服务获取projectCardIds列表中的项目卡的基本信息
        List<PtmProjectCardItemDTO> ptmProjectCardList = ptmService.queryProjectCardListByProjectCardIdWithTrace(projectCardIdList,null);
        list = setProjectCardList(projectCardList,ptmProjectCardList);
        return list;
    }

    @Override
    public List<ProjectCardDTO> setProjectCardList(List<PtmProjectCard> projectCardList,List<PtmProjectCardItemDTO> ptmProjectCardList){
        // tmProjectCodes gathers the distinct project-definition codes of the built cards, so the
        // assign-config lookup after the loop can be one batch call.
        List<ProjectCardDTO> list = new ArrayList<>();
        List<String> tmProjectCodes = new ArrayList<>();
        // With no remote items the list stays empty, yet the three theme-map steps below still
        // run, over an empty code list and no cards.
        if(CollectionUtils.isNotEmpty(ptmProjectCardList)) {
            //查询最新的记录
            List<PtmProjectRecordBO> lastProjectRecordList = ptmService.getLastProjectRecordByProjectCardIds(
                    ptmProjectCardList.stream().map(x -> x.getId()).distinct().collect(Collectors.toList()));

            // 获取任务的执行时间，是否异常信息
            Map<Long, PtmTaskRecordBO> ptmTaskRecordMap = new HashMap<>();
            // Task ids come from every backlog of every card, so each card item needs a non-null
            // backlog list here because stream() is called on it directly.
            List<Long> taskIdList = new ArrayList<>();
            ptmProjectCardList.forEach(ptmProjectCard -> {
                taskIdList.addAll(ptmProjectCard.getBacklogs().stream().map(x -> x.getTaskId()).distinct().collect(Collectors.toList()));
            });
            // One batch call for all distinct task ids, indexed by id. Later code reads
            // ptmTaskRecordMap.get(taskId) for each backlog, so every backlog's task must come
            // back in this response.
            if(CollectionUtils.isNotEmpty(taskIdList)){
                List<PtmTaskRecordBO> taskList = ptmService.getTaskRecordByTaskIds(
                        taskIdList.stream().distinct().collect(Collectors.toList()));
                taskList.forEach(t -> {ptmTaskRecordMap.put(t.getId(),t);});
            }

            // Builder values marked as defaults (importance, readCount, lastNewSourceIds,
            // majorData) are overwritten further down when a local row or merge data exists.
            // emergency becomes 1 as soon as emergencyProjectCount is above zero. The overdue
            // value set here from endTime is replaced later by setProjectCardState.
            ptmProjectCardList.stream().forEach(ptmProjectCard -> {
                //构建项目卡
                ProjectCardDTO card = ProjectCardDTO.builder()
                        .id(ptmProjectCard.getId())//项目卡(项目)ID
                        .name(ptmProjectCard.getProjectName())//项目卡(项目)名称
                        .withName(ptmProjectCard.getProjectWithName())//项目卡(项目)全称
                        .startTime(ptmProjectCard.getStartTime())//开始时间
                        .endTime(ptmProjectCard.getEndTime())//截止时间
                        .importance(false)//重要性
                        .createTime(ptmProjectCard.getCreateTime())//创建时间
                        .taskCount(ptmProjectCard.getBacklogCount().intValue())//待办数量
                        .emergency(ptmProjectCard.getEmergencyProjectCount() > 0 ? 1L : 0L)//0正常1加急
                        .emergencyProjectCount(ptmProjectCard.getEmergencyProjectCount().intValue())//加急数量
                        .subProjectCount(ptmProjectCard.getProjectCount().intValue())//子项目数量
                        .subProjectFinishedCount(ptmProjectCard.getProjectFinishedCount().intValue())//子项目完成数量
                        .changed(false)//是否有变更
                        .changedMainTaskId(0L)//变更主任务ID
                        .isOwner(true)//是否持有者
                        .ownerUserId(ptmProjectCard.getPersonInCharge())//显示发起人
                        .ownerUserName(ptmProjectCard.getPersonInChargeName())//显示发起人名称
                        .readCount(0L)//阅读数
                        .overdue(LocalDateTime.now().isAfter(ptmProjectCard.getEndTime()))//是否逾期
                        .modifyDate(null)//最后修改时间
                        .hasDataChanged(false)//数据是否有变更
                        .tasks(null)//任务列表
                        .projectName(ptmProjectCard.getProjectDefName())//项目定义名称
                        .projectDefWithName(ptmProjectCard.getProjectDefWithName())//项目定义全称
                        .tmTaskId(ptmProjectCard.getProjectDefCode())//主题地图项目模板Id
                        .tmPattern(ptmProjectCard.getProjectDefPattern())//主题地图中任务的模式
                        .majorData(null)//主要数据
                        .lastNewSourceIds(null)//最新来源id
                        .engineType(ptmProjectCard.getEngineType())//引擎类型
                        .reAssignAble(false)//是否可以转派，默认false
                        .reassign(ptmProjectCard.getReassign())//当前项目卡的子任务是否出现转办的情况
                        .handover(ptmProjectCard.getHandover())//当前项目卡的子任务是否出现移交的情况
                        .personInCharge(ptmProjectCard.getPersonInCharge())//项目发起人
                        .personInChargeName(ptmProjectCard.getPersonInChargeName())//项目发起人名称
                        .interrupt(ptmProjectCard.getInterrupt())
                        .dataFrom("PTM")
                        .interrupt(ptmProjectCard.getInterrupt())
                        .oldPerformerId(ptmProjectCard.getOldPerformerId())
                        .oldPerformerName(ptmProjectCard.getOldPerformerName())
                        .build();

                //收集项目定义code，供后续查询主题地图使用
                if(tmProjectCodes.stream().filter(x -> Objects.equals(x,ptmProjectCard.getProjectDefCode())).count()==0){
                    // A linear scan keeps the codes distinct; for example, three cards of
                    // definitions D1, D1, D2 yield [D1, D2].
                    tmProjectCodes.add(ptmProjectCard.getProjectDefCode());
                }

                // The local row with the same id supplies user-specific data. importance becomes
                // true when favorite is above 0, and readCount and favorite must be non-null
                // because intValue() is called on them.
                if(CollectionUtils.isNotEmpty(projectCardList)) {
                    Optional<PtmProjectCard> c = projectCardList.stream()
                            .filter(x -> Objects.equals(x.getId(), ptmProjectCard.getId())).findFirst();
                    if (c.isPresent()) {
                        card.setSummary(c.get().getSummary());
                        card.setHistoryMessage(c.get().getHistoryMessage());
                        card.setSearchMessage(c.get().getSearchMessage());
                        card.setReadCount(c.get().getReadCount().intValue());
                        card.setImportance(c.get().getFavorite().intValue() > 0);
                        card.setSubmitId(c.get().getSubmitId());
                        card.setTenantId(c.get().getTenantId());
                        //有更新的记录或未读时，设置最新来源
                        Optional<PtmProjectRecordBO> lastProjectRecordOptional = lastProjectRecordList.stream()
                                .filter(x -> Objects.equals(x.getProjectCardId(), ptmProjectCard.getId())).findFirst();
                        // The latest project record is matched by card id and decides whether the
                        // record's source ids are shown as new.
                        if (lastProjectRecordOptional.isPresent()) {
                            PtmProjectRecordBO lastProjectRecord = lastProjectRecordOptional.get();
                            // Empty branch; the following comparison checks the two dates for
                            // null itself.
                            if(lastProjectRecord.getCreateTime() == null
                                    || c.get().getModifyDate() == null
                                    || c.get().getReadCount() == null
                                    ){
                                System.out.println();
                            }
                            // Source ids are exposed when the latest record is newer than the
                            // card's last modify date, or when the read count check through
                            // Objects.equals against 0 holds. Example: record created 10:05,
                            // modifyDate 10:00, so isAfter is true and the record's sourceIds are
                            // set.
                            if((lastProjectRecord.getCreateTime() != null && c.get().getModifyDate() != null
                                    && lastProjectRecord.getCreateTime().isAfter(c.get().getModifyDate()))
                                    || Objects.equals(c.get().getReadCount(),0)){
                                card.setLastNewSourceIds(lastProjectRecord.getSourceIds());
                            }
                        }
                    }
                }

                //增加主要数据
                if(!StringUtils.isEmpty(ptmProjectCard.getMergeData())){
                    // Merge data is JSON. Only a map with exactly one entry becomes majorData, as
                    // that value's toString(). For example, {"no":"A1"} gives "A1", while two
                    // entries leave majorData null.
                    Map mergeData = JsonUtils.jsonToObject(ptmProjectCard.getMergeData(),Map.class);
                    if(MapUtils.isNotEmpty(mergeData) && mergeData.size() == 1){
                        card.setMajorData(mergeData.values().stream().findFirst().get().toString());
                    }
                }

                // The task list is attached before it is filled, so every card built here has a
                // non-null tasks list. setProjectCardState and the approval loop below iterate it.
                List<Map<String,Object>> tasks = new ArrayList<>();
                card.setTasks(tasks);
                // Backlogs are shown when their task record reports an exception or their plan end
                // time has passed. getHasException is unboxed, so the task record and its flag
                // must be non-null.
                if(CollectionUtils.isNotEmpty(ptmProjectCard.getBacklogs())){
                    // 获取超时或发生异常的待办，如果都没有，获取最早产生的待办
                    List<PtmBacklogRecordDTO> exceptionBacklogRecords = ptmProjectCard.getBacklogs().stream()
                            .filter(x ->
                                    ptmTaskRecordMap.get(x.getTaskId()).getHasException()
                                            || LocalDateTime.now().isAfter(x.getPlanEndTime())
                            ).collect(Collectors.toList());
                    // With no exceptional or late backlog, the single earliest-created backlog is
                    // shown instead, so a card with backlogs always shows at least one task.
                    if(CollectionUtils.isEmpty(exceptionBacklogRecords)){
                        exceptionBacklogRecords = ptmProjectCard.getBacklogs().stream()
                                .sorted(Comparator.comparing(PtmBacklogRecordDTO::getCreateTime))
                                .limit(1)
                                .collect(Collectors.toList());
                    }

                    // 将每个待办都加入到任务集合中
                    exceptionBacklogRecords.forEach(exceptionBacklogRecord -> {
                        // The keys written here are read back by name: "exception" and "overdue"
                        // by setProjectCardState, and "tmCategory", "tmTaskId" and "tmActivityId"
                        // by the approval-subtitle loop.
                        Map<String,Object> task = new HashMap<>();
                        task.put("backlogId",exceptionBacklogRecord.getId());//待办
                        task.put("bpmProcessId",exceptionBacklogRecord.getProjectId());//流程实例
                        task.put("days",0);
                        task.put("startTime",exceptionBacklogRecord.getCreateTime());//开始时间
                        task.put("endTime",exceptionBacklogRecord.getPlanEndTime());//结束时间
                        task.put("exception",ptmTaskRecordMap.get(exceptionBacklogRecord.getTaskId()).getHasException());//是否异常
                        // Stored as a boolean: true only when the task definition's execute type
                        // equals "manual".
                        task.put("executeType",
                                "manual".equals(ptmTaskRecordMap.get(exceptionBacklogRecord.getTaskId()).getTaskDefExecuteType()));//是否手动执行
                        task.put("name",ptmTaskRecordMap.get(exceptionBacklogRecord.getTaskId()).getTaskDefName());//任务名称
                        //逾期与否的判断
                        if(LocalDateTime.now().isAfter(exceptionBacklogRecord.getPlanEndTime())) {
                            task.put("overdue",true);
                            task.put("overdueDays", Duration.between(exceptionBacklogRecord.getPlanEndTime(),LocalDateTime.now()).toDays());//逾期天、时、分
                            task.put("overdueHours", Duration.between(exceptionBacklogRecord.getPlanEndTime(),LocalDateTime.now()).toHours());
                            task.put("overdueMinutes", Duration.between(exceptionBacklogRecord.getPlanEndTime(),LocalDateTime.now()).toMinutes());
                        }else{
                            task.put("overdue",false);
                            // The not-overdue branch stores Integer zeros, while the overdue
                            // branch stores long values from Duration.
                            task.put("overdueDays", 0);
                            task.put("overdueHours", 0);
                            task.put("overdueMinutes", 0);
                        }
                        task.put("performerId",exceptionBacklogRecord.getPerformerId());// 执行人id
                        task.put("performerName",exceptionBacklogRecord.getPerformerName());// 执行人名称
                        task.put("projectId",exceptionBacklogRecord.getProjectId());
                        task.put("tmTaskId",ptmProjectCard.getProjectDefCode());// 主题地图数据获取用
                        task.put("tmActivityId",exceptionBacklogRecord.getTaskDefCode());// 主题地图数据获取用
                        task.put("tmPattern",
                                ptmTaskRecordMap.get(exceptionBacklogRecord.getTaskId()).getTaskDefPattern());
                        task.put("tmCategory",
                                ptmTaskRecordMap.get(exceptionBacklogRecord.getTaskId()).getTaskDefCategory());
                        tasks.add(task);
                    });
                }
                // Recomputes the card's exception and overdue flags from the task maps, replacing
                // the endTime-based overdue set in the builder.
                setProjectCardState(card);
                list.add(card);
            });
        }

        // 查询主题地图是否能手动分派改变执行人
        try {
            // One batch call for all collected definition codes. Any failure is logged and the
            // cards keep reAssignAble false from the builder.
            List<TmTaskDefineResponseDTO> projectCacheMap =  themeMapService.getBatchTaskAssigns(tmProjectCodes);
            for(ProjectCardDTO projectCardDTO : list){
                Optional<TmTaskDefineResponseDTO> tmTaskDefineDTO = projectCacheMap.stream().filter(define -> Objects.equals(define.getTaskId(),projectCardDTO.getTmTaskId())).findFirst();
                if(tmTaskDefineDTO.isPresent()){
                    // A definition without assign config counts as not reassignable.
                    projectCardDTO.setReAssignAble(tmTaskDefineDTO.get().getAssignConfig() != null ? tmTaskDefineDTO.get().getAssignConfig().getAssignAble() : false);
                }else{
                    projectCardDTO.setReAssignAble(Boolean.FALSE);
                }
            }
        } catch (Exception e) {
            log.warn("[PTM项目列表可否转派] 出现异常：{},查询内容：{}",e,tmProjectCodes);
        }

        // 查询审核类型活动的子标题
        Map<String, String> approveActivityNameMap = new HashMap<>();
        for(ProjectCardDTO project : list) {
            for(Map<String,Object> activity : project.getTasks()) {
                // Only task maps whose category is APPROVAL get a subName; other categories are
                // left without the key.
                if("APPROVAL".equals(activity.get("tmCategory"))) {
                    String tmTaskId = (String)activity.get("tmTaskId");
                    String tmActivityId = (String)activity.get("tmActivityId");
                    StringBuilder tmBuilder = new StringBuilder();
                    tmBuilder.append(tmTaskId).append("-").append(tmActivityId);
                    String key = tmBuilder.toString();
                    if(approveActivityNameMap.containsKey(key)){
                        activity.put("subName", approveActivityNameMap.get(key));
                    }else {
                        try {
                            // Looked up with the project-card page name; the activity's
                            // start-approve name becomes the subtitle.
                            TmActivityResponseDTO themeActivity = themeMapService.getActivityAction(tmTaskId,
                                    tmActivityId, TmPageName.PROJECT_CARD_NAME.getValue());
                            activity.put("subName", themeActivity.getStartApproveActivityName());
                            approveActivityNameMap.put(key, themeActivity.getStartApproveActivityName());
                        } catch (Exception e) {
                            // A failed lookup caches null, so later hits on the same key do not
                            // retry and put a null subName instead.
                            approveActivityNameMap.put(key, null);
                            log.warn("[查询kg审核类型活动的子标题] 出现异常：{},查询内容：{}",e,tmProjectCodes);
                        }
                    }
                }
            }
        }

        // 查询主题地图是否给项目卡自定义设置的打开方式
        Map<String, TmTaskDefineResponseDTO> taskDefineMap = new HashMap<>();
        // Task definitions are cached per tmTaskId. A null result is cached too, since containsKey
        // is true after put(key, null). Errors are caught per card, so one failing definition does
        // not affect the other cards.
        for(ProjectCardDTO projectCardDTO : list){
            try {
                TmTaskDefineResponseDTO taskDefine;
                if(taskDefineMap.containsKey(projectCardDTO.getTmTaskId())) {
                    taskDefine = taskDefineMap.get(projectCardDTO.getTmTaskId());
                } else {
                    taskDefine = themeMapService.getTask(projectCardDTO.getTmTaskId());
                    taskDefineMap.put(projectCardDTO.getTmTaskId(), taskDefine);
                }
                if(taskDefine!=null && taskDefine.getConfig()!=null) {
                    // A custom "action" entry in the definition config becomes the card's open
                    // action.
                    if(taskDefine.getConfig().containsKey("action")) {
                        projectCardDTO.setAction((Map)taskDefine.getConfig().get("action"));
                    }
                    // A missing hiddenForUser entry defaults to false.
                    projectCardDTO.setHiddenForUser(MapUtils.getBoolean(taskDefine.getConfig(), "hiddenForUser", Boolean.FALSE));//是否隐藏给用户
                }
            } catch(Exception ex) {
                log.warn("[PTM项目列表自定义项目卡打开方式] 出现异常：{},查询内容：{}",ex,projectCardDTO.getTmTaskId());
            }
        }
        taskDefineMap.clear();

        return list;
    }

    /**
     * A card is flagged exceptional or overdue when any of its task maps has that flag true;
     * missing keys count as false. Example: tasks {exception:false, overdue:true} and
     * {exception:true, overdue:false} give both flags true.
     */
    private void setProjectCardState (ProjectCardDTO projectCardDTO){
        boolean hasException = false;
        boolean hasOverdue = false;
        for(Map<String,Object> task : projectCardDTO.getTasks()){
            // The cast relies on the values being Boolean, which holds for the maps built in
            // setProjectCardList.
            if(task.containsKey("exception")
                    && (Boolean) task.get("exception")){
                hasException = true;
            }
            if(task.containsKey("overdue")
                    && (Boolean) task.get("overdue")){
                hasOverdue = true;
            }
        }
        projectCardDTO.setException(hasException);//所有任务里任意一个异常就是异常
        projectCardDTO.setOverdue(hasOverdue);//所有任务里任意一个逾期就是逾期
    }
    /**
     * 转换项目卡MQTT对象
     *
     * @param projectCard
     * @param autherUserId
     * @return
     */
    @Override
    public ProjectCardDTO translateProjectCardForMQTT(PtmProjectCard projectCard, String autherUserId) {
        // Returns null when PTM is disabled, the card is null or the card is hidden (hide equal to
        // 1), so callers must handle null.
        if(!enablePTM()){
            return null;
        }
        if(Objects.isNull(projectCard) || projectCard.getHide() == 1){
            return null;
        }
        List<PtmProjectCard> projectCardList = new ArrayList<>();
        projectCardList.add(projectCard);
        // The single local row is reused as the local list for setProjectCardList, so its summary
        // and read data overlay the remote item.
        List<Long> projectCardIds = projectCardList.stream().map(PtmProjectCard::getId).collect(Collectors.toList());

        if(CollectionUtils.isEmpty(projectCardIds)){
            return null;
        }


        // The remote query is scoped to both the card id and the given user.
        List<PtmProjectCardItemDTO> ptmProjectCardList = ptmService.queryProjectCardListByProjectCardId(projectCardIds,autherUserId);
        log.info("translateProjectCard-list:{}", ptmProjectCardList);
        List<ProjectCardDTO> list = setProjectCardList(projectCardList, ptmProjectCardList);
        if (CollectionUtils.isNotEmpty(list)) {
            // Only one card id was queried, so the first element is the card.
            return list.get(0);
        } else {
            // 如果没有得到项目卡，则查项目卡记录
            PtmProjectCardRecordDTO projectCardRecordDTO = ptmService.getProjectCardRecord(projectCard.getId());
            // The fallback card has null tasks, the task-engine type and an overdue value based
            // only on endTime. It gets no local overlay and no theme-map enrichment.
            ProjectCardDTO projectCardDTO = ProjectCardDTO.builder()
                .id(projectCardRecordDTO.getId())
                .name(projectCardRecordDTO.getProjectName())
                .withName(projectCardRecordDTO.getProjectWithName())
                .projectName(projectCardRecordDTO.getProjectDefName())//项目定义名称
                .projectDefWithName(projectCardRecordDTO.getProjectDefWithName())//项目定义全称
                .tmTaskId(projectCardRecordDTO.getProjectDefCode())//主题地图项目模板Id
                .tmPattern(projectCardRecordDTO.getProjectDefPattern())//主题地图中任务的模式
                .startTime(projectCardRecordDTO.getStartTime())
                .endTime(projectCardRecordDTO.getEndTime())
                .importance(false)
                .createTime(projectCardRecordDTO.getCreateTime())
                .emergency(0L)
                .changed(false)
                .changedMainTaskId(0L)
                .isOwner(true)
                .ownerUserId(projectCardRecordDTO.getPersonInCharge())
                .ownerUserName(projectCardRecordDTO.getPersonInChargeName())
                .readCount(0L)
                .overdue(LocalDateTime.now().isAfter(projectCardRecordDTO.getEndTime()))
                .modifyDate(null)
                .hasDataChanged(false)
                .tasks(null)
                .majorData(null)
                .lastNewSourceIds(null)
                .engineType(BpmEngineCategoryEnum.TaskEngine.getValue())
                .reAssignAble(false)//是否可以转派，默认false
                .personInCharge(projectCardRecordDTO.getPersonInCharge())//项目发起人
                .personInChargeName(projectCardRecordDTO.getPersonInChargeName())//项目发起人名称
                .dataFrom("PTM")
                .build();
            return projectCardDTO;
        }
    }

    /**
     * 批量更新项目名称与时间，并同步到项目卡
     *
     * @param map
     * @return
     */
    @Override
    public int batchUpdateAllProjectNameAndTime(Map map) {
        // Returns 1 only when the remote batch update reports success; a disabled PTM, missing
        // data or a remote false all give 0.
        int result = 0;
        if(!enablePTM()){
            return result;
        }
        // The "data" entry is cast to a list of maps without checking; a missing entry yields
        // null, which isEmpty treats as empty.
        List<Map> list = (List<Map>) map.get("data");
        if(CollectionUtils.isEmpty(list)){
            return result;
        }
        List<Map> paraList = new ArrayList<>();
        // Renames the keys for the PTM service: taskId becomes projectId and taskName becomes
        // projectName. Example: {"taskId":7,"taskName":"X"} becomes
        // {"projectId":7,"projectName":"X"}, and times are copied only when their key is present.
        list.forEach(m -> {
                Map projectMap = new HashMap();
                projectMap.put("projectId",m.get("taskId"));
                if(m.containsKey("taskName")) {
                    projectMap.put("projectName",m.get("taskName"));
                }
                if(m.containsKey("startTime")) {
                    projectMap.put("startTime",m.get("startTime"));
                }
                if(m.containsKey("endTime")) {
                    projectMap.put("endTime",m.get("endTime"));
                }
                paraList.add(projectMap);
        });
        Map paraMap = new HashMap();
        paraMap.put("data",paraList);

        // Local cards are touched only after the remote update succeeds. Each entry is then
        // updated on its own, so an exception from a local update propagates after the remote
        // change has already been made.
        if(ptmService.batchUpdateProjectInfo(paraMap)){
            paraList.forEach(u -> updateProjectCardNameAndTime(u));
            result = 1;
        }
        return result;
    }

    /**
     * Resolves the project id to its card through the project record and writes only the non-null
     * fields, mapped to the columns name, start_time and end_time. A project with no record is
     * skipped.
     */
    private void updateProjectCardNameAndTime(Map map) {
        Long projectId = MapUtils.getLong(map,"projectId");
        PtmProjectRecordBO ptmProjectRecordBO = ptmService.getProjectRecord(projectId);
        if(ptmProjectRecordBO == null){
            return;
        }
        boolean hasChanged = false;
        UpdateWrapper<PtmProjectCard> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("id",ptmProjectRecordBO.getProjectCardId());
        if(map.containsKey("projectName") && map.get("projectName") != null){
            updateWrapper.set("name",map.get("projectName"));
            hasChanged = true;
        }
        if(map.containsKey("startTime") && map.get("startTime") != null){
            updateWrapper.set("start_time",map.get("startTime"));
            hasChanged = true;
        }
        if(map.containsKey("endTime")  && map.get("endTime") != null){
            updateWrapper.set("end_time",map.get("endTime"));
            hasChanged = true;
        }
        // With no field to set, no UPDATE is issued, since the wrapper would carry only the id
        // condition.
        if(hasChanged) {
            // A null entity means MyBatis-Plus writes only the set clauses of the wrapper to rows
            // matching its id condition.
            ptmProjectCardMapper.update(null, updateWrapper);
        }
    }

    @Override
    public int closeProjectCard(Map<String,Object> map) {
        int result = 0;
        if(!enablePTM()){
            return result;
        }

        if(ptmService.closeProjectCard(map)){
            result = 1;
        }
        return result;
    }

    /**
     * 项目卡内看板信息[TaskEngine]
     * @param projectCardId
     * @return
     */
    @Override
    public TaskPanelV2DTO getTaskEnginePanelInfo(Long projectCardId, AuthoredUser user) {
        // When no local card exists for the id, it is treated as a project id and replaced by that
        // project's card id, if a project record is found.
        PtmProjectCard ptmProjectCard = commonPtmTransformService.getProjectInfo(projectCardId);
        if(ptmProjectCard==null){
            PtmProjectRecordBO ptmProjectRecordBO = ptmService.getProjectRecord(projectCardId);
            if(ptmProjectRecordBO!=null){
                projectCardId = ptmProjectRecordBO.getProjectCardId();
            }
        }
        PtmProjectCardPanelDTO panelDTO = ptmService.getProjectCardPanel(projectCardId);
        // A missing panel returns null rather than an empty board.
        if(panelDTO==null){
            return null;
        }

        // An expired app stops the request with APP_EXPIRED before anything is built.
        if(BooleanUtils.isTrue(panelDTO.getExpire())){//app已过期
            throw ErrorCodeEnum.APP_EXPIRED.getBusinessException();
        }

        TaskPanelV2DTO result = new TaskPanelV2DTO();
        PtmProjectCardPanelDTO.ProjectCardDTO ptmProjectCardRecord = panelDTO.getProjectCard();

        TaskExtendDTO task = new TaskExtendDTO();
        task.setId(ptmProjectCardRecord.getId());
        task.setSubmitId(ptmProjectCard!=null?ptmProjectCard.getSubmitId():null);
        // The business-unit value is parsed with json-lib JSONObject.fromObject.
        task.setBusinessUnit(JSONObject.fromObject(ptmProjectCardRecord.getBusinessUnit()));//JSONObject
        task.setCreateTime(ptmProjectCardRecord.getCreateTime());
        // The fixed values below are defaults. With mainTaskEmergencyCount at 0, the emergency
        // check in getTaskEngineTaskPanelV2 leaves emergency at 0.
        task.setEmergency(0);//1加急 0正常
        task.setEndTime(ptmProjectCardRecord.getEndTime());
        task.setEngineType(BpmEngineCategoryEnum.TaskEngine.getValue());//任务引擎
        task.setImportance(0);//是否重要 1是 0否
        task.setMainTaskEmergencyCount(0); //主任务加急子任务数量
        task.setMainTaskId(0L);
        task.setModifyDate(ptmProjectCardRecord.getUpdatedTime());
        task.setName(ptmProjectCardRecord.getProjectName());//任务名称
        task.setPersonInCharge(ptmProjectCardRecord.getPersonInCharge());//发起人
        task.setPersonInChargeName(ptmProjectCardRecord.getPersonInChargeName());//发起人名称
        task.setProjectName(ptmProjectCardRecord.getProjectDefName());//项目名称
        task.setReadCount(0);
        task.setSourceCount(0);//来源总数
        task.setSourceIds(null);
        task.setSourceName(ptmProjectCardRecord.getSourceName());
        task.setStartChangedSubTaskId(0L);
        task.setStartTime(ptmProjectCardRecord.getStartTime());//开始时间
        task.setSubTaskCount(0);//子任务数量
        task.setTargetId(null);
        task.setTargetName(null);//目标名称
        task.setTenantId(ptmProjectCardRecord.getTenantId());//租户id
        task.setTmTaskId(ptmProjectCardRecord.getProjectDefCode());//主题地图项目模板Id
        // The user must be non-null; the caller owns the card when they are its person in charge.
        task.setIsOwner(Objects.equals(user.getUserId(),task.getPersonInCharge()) );
        task.setDataFrom("PTM");
        // Finished only when the card state equals the COMPLETED activity code.
        task.setFinished(Objects.equals(ActivityState.COMPLETED.getCode(), ptmProjectCardRecord.getState()));
        task.setState(ptmProjectCardRecord.getState());

        // Source ids are split on commas and deduplicated, replacing the zero and null
        // placeholders set above. Example: "a,b,a" gives count 2 and joined ids "a,b", in HashSet
        // iteration order.
        Set<String> sourceIds = new HashSet<>();
        if(org.apache.commons.lang.StringUtils.isNotBlank(ptmProjectCardRecord.getSourceIds())){
            sourceIds.addAll(Arrays.asList(org.apache.commons.lang.StringUtils.split(ptmProjectCardRecord.getSourceIds(),",")));
        }
        task.setSourceCount(sourceIds.size());
        task.setSourceIds(org.apache.commons.lang.StringUtils.join(sourceIds,","));
        task.setActivityExceptionCount(panelDTO.getActivityExceptionCount());

        // The route is built last because getTaskEngineTaskPanelV2 writes sources and emergency
        // back into this task.
        TaskPanelRouteV2DTO taskPanelRouteV2DTO = getTaskEngineRouteV2(task,panelDTO);

        result.setTask(task);
        result.setRoute(taskPanelRouteV2DTO);
        return result;
    }


    /**
     * 项目卡内看板流程信息
     * @param task
     * @return
     */
    private TaskPanelRouteV2DTO getTaskEngineRouteV2(TaskExtendDTO task, PtmProjectCardPanelDTO panelDTO) {
        // A panel without phases fails with KM_NOT_FIND_PHASES, naming the project template id.
        List<PtmProjectCardPanelDTO.PhaseDTO> phases = panelDTO.getPhases();
        if(CollectionUtils.isEmpty(phases)) {
            throw ErrorCodeEnum.KM_NOT_FIND_PHASES.getBusinessExceptionWithArgs(task.getTmTaskId());
        }
        List<RouteItemDTO> activities = formatActivityV2(panelDTO,task);
        TaskPanelSelectRouteV2DTO taskPanelSelectRouteV2DTO = new TaskPanelSelectRouteV2DTO();
        // Route id is the current time in milliseconds and the name is "route" plus that id, for
        // example 123 gives "route123". There is always exactly one route.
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
     * 项目卡内看板任务块数据
     * @param task
     * @return
     */
    private List<RouteItemDTO> formatActivityV2(PtmProjectCardPanelDTO panelDTO, TaskExtendDTO task) {
        // One route item per phase, in panel order, each holding one task block per task code of
        // the phase.
        List<RouteItemDTO> activities = new ArrayList<>();
        List<PtmProjectCardPanelDTO.PhaseDTO> phases = panelDTO.getPhases();
        // The project define must be non-null. Its task names label placeholder blocks for task
        // codes that have no task instance yet.
        Map<String, String> taskNames = panelDTO.getProjectDefine().getTaskNames();
        if (taskNames == null) {
            taskNames = new HashMap<>();
        }
        String pass = "";

        // A null phase still adds an empty route item, so positions stay aligned with the phase
        // list.
        for (PtmProjectCardPanelDTO.PhaseDTO tmPhase : phases) {
            RouteItemDTO routeItemDTO = new RouteItemDTO();
            if (tmPhase != null) {
                routeItemDTO.setId(tmPhase.getCode());//phaseId
                routeItemDTO.setName(tmPhase.getName());//phaseName
                routeItemDTO.setType(tmPhase.getType());//type
                // pass is cumulative across phases: with phases P1, P2, P3 the items get "P1",
                // "P1,P2" and "P1,P2,P3".
                if(StringUtils.isEmpty(pass)){
                    pass = pass + tmPhase.getCode();
                }else{
                    pass = pass + "," + tmPhase.getCode();
                }
                routeItemDTO.setPass(pass);
                // Each phase's task code list must be non-null because it is iterated directly.
                List<String> taskCodes = tmPhase.getTaskCodes();
                List<TaskPanelActivityDTO> tasks = new ArrayList<>();
                for (String taskCode : taskCodes) {
                    List<PtmProjectCardPanelDTO.TaskDTO> taskPanelActivityDTOList = null;

                    if (CollectionUtils.isNotEmpty(tmPhase.getTasks())) {
                        // All task instances of the same definition code in this phase are merged
                        // into one block below.
                        taskPanelActivityDTOList = tmPhase.getTasks().stream().filter(x -> Objects.equals(taskCode, x.getTaskDefCode())).collect(Collectors.toList());
                    }

                    // A code with no instance gets a placeholder block whose state stays null
                    // unless the card's process is completed. setActivitiesState may later fill
                    // that null state.
                    if(CollectionUtils.isEmpty(taskPanelActivityDTOList)) {
                        log.info("taskCode{}对应的task为空",taskCode);
                        TaskPanelActivityDTO taskPanelActivityDTO = new TaskPanelActivityDTO();
                        taskPanelActivityDTO.setId(taskCode);
                        // An existing empty name becomes ""; otherwise the mapped name is used,
                        // which is null for an unknown code.
                        taskPanelActivityDTO.setName(taskNames.containsKey(taskCode) && StringUtils.isEmpty(taskNames.get(taskCode)) ? "" : taskNames.get(taskCode));
                        if (Objects.equals(task.getState(), ProcessState.COMPLETED.getValue())) {
                            taskPanelActivityDTO.setState(ActivityState.SKIPFORFINISHED.getValue());
                        }
                        tasks.add(taskPanelActivityDTO);
                        continue;
                    }

                    //把同一任务定义的多个任务合并为一个任务块
                    TaskPanelActivityDTO taskPanelActivityDTO = getTaskEngineTaskPanelV2(task,taskPanelActivityDTOList,panelDTO);

                    tasks.add(taskPanelActivityDTO);
                }
                routeItemDTO.setTaskCodes(tasks);
            }
            activities.add(routeItemDTO);
        }
        // States are completed only after all phases exist, because filling runs from the last
        // phase backward.
        setActivitiesState(activities);
        return activities;
    }

    /**
     * 逆向遍历各阶段，补全状态为null的任务块
     * @param activities
     */
    private void setActivitiesState(List<RouteItemDTO> activities) {
        // Works from the last phase to the first. A phase whose blocks are all null-state is
        // marked completed when the nearest later non-empty phase had a state, and that result
        // then feeds the phase before it. Example: A(null), B(null), C(state 2) makes B completed,
        // then A completed.
        if(CollectionUtils.isEmpty(activities)){
            return;
        }

        /*后面阶段已有状态时，将前面状态都为空的阶段的任务块设为已完成*/
        Integer lastState = null;
        for(int i=activities.size()-1;i>=0;i--){
            RouteItemDTO route = activities.get(i);
            // Phases with no blocks are skipped and do not reset lastState, so the state carries
            // across them.
            if(!CollectionUtils.isEmpty(route.getTaskCodes())){
                /*阶段内有多个任务块时，删掉state无值的，至少保留一个*/
                if(route.getTaskCodes().size() > 1){
                    // Removes null-state blocks from the end forward and keeps index 0 when it
                    // would be the last block left. Example: [null,S,null] becomes [S], and
                    // [null,null] becomes [null].
                    for (int index=route.getTaskCodes().size()-1;index >=0;index--){
                        if(route.getTaskCodes().get(index).getState() == null){
                            if(index == 0) {
                                if(route.getTaskCodes().size() > 1){
                                    route.getTaskCodes().remove(index);
                                }
                            }else {
                                route.getTaskCodes().remove(index);
                            }
                        }
                    }
                }

                boolean isAllNull = true;
                for(TaskPanelActivityDTO taskCode : route.getTaskCodes()){
                    if(taskCode.getState() != null){
                        isAllNull = false;
                    }
                }
                if(isAllNull && lastState != null){
                    for(TaskPanelActivityDTO taskCode : route.getTaskCodes()){
                        taskCode.setState(ActivityState.COMPLETED.getValue());
                    }
                }
                // Reset so that only this phase's own first non-null state is passed to the phase
                // before it.
                lastState = null;

                /*记录本阶段第一个有值的状态*/
                for(TaskPanelActivityDTO taskCode :route.getTaskCodes()){
                    if(taskCode.getState() != null){
                        lastState = taskCode.getState();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 任务引擎，任务块信息
     *
     * @param task
     * @param taskPanelActivityDTOList
     * @param panelDTO
     * @return
     */
    private TaskPanelActivityDTO getTaskEngineTaskPanelV2(TaskExtendDTO task,
                                                          List<PtmProjectCardPanelDTO.TaskDTO> taskPanelActivityDTOList,
                                                          PtmProjectCardPanelDTO panelDTO) {

        // Emergency is raised only for a top-level task (mainTaskId 0) with urgent sub-tasks.
        if(task.getMainTaskId().equals(0L) && task.getMainTaskEmergencyCount() > 0){
            task.setEmergency(1);//是否加急，0：正常，1：加急
        }

        // The first instance seeds the merged block: id is the definition code, activityId is the
        // first instance id, totalCount is the number of merged instances.
        TaskPanelActivityDTO firstActivityDTO = new TaskPanelActivityDTO();
        firstActivityDTO.setId(taskPanelActivityDTOList.get(0).getTaskDefCode());
        firstActivityDTO.setActivityId(taskPanelActivityDTOList.get(0).getId());
        firstActivityDTO.setName(taskPanelActivityDTOList.get(0).getTaskName());
        firstActivityDTO.setException(taskPanelActivityDTOList.get(0).getException());
        int finishedCount = 0; //完成数量
        int noBeginCount = 0; //未开始数量
        int executeCount = 0; //执行中数量
        int overdueFinishedCount = 0; //超期完成数量
        firstActivityDTO.setHasException(taskPanelActivityDTOList.get(0).getHasException());
        firstActivityDTO.setState(taskPanelActivityDTOList.get(0).getState());
        firstActivityDTO.setPlanEndTime(taskPanelActivityDTOList.get(0).getPlanEndTime());
        firstActivityDTO.setTmPattern(taskPanelActivityDTOList.get(0).getTaskDefPattern());
        firstActivityDTO.setTmCategory(taskPanelActivityDTOList.get(0).getTaskDefCategory());
        firstActivityDTO.setTotalCount(taskPanelActivityDTOList.size());

        //统计已完成数量，超期已完成数量
        if (firstActivityDTO.getState() >= 3) {
            finishedCount++;
            if (firstActivityDTO.getActualEndTime() != null &&
                    firstActivityDTO.getActualEndTime().isAfter(firstActivityDTO.getPlanEndTime())) {
                overdueFinishedCount++;
            }
        }else {
            if(firstActivityDTO.getState() == 0){
                noBeginCount++;
            }else {
                executeCount++;
            }
        }

        // Overdue starts false and setOverdue can only turn it true, so one overdue unfinished
        // instance marks the whole block.
        firstActivityDTO.setOverdue(false);
        setOverdue(firstActivityDTO,taskPanelActivityDTOList.get(0));
        for (PtmProjectCardPanelDTO.TaskDTO taskPanelActivityDTO : taskPanelActivityDTOList.subList(1, taskPanelActivityDTOList.size())) {
            // Only unfinished instances (state below 3) raise the block's exception flag;
            // getException is unboxed, so it must be non-null.
            if (taskPanelActivityDTO.getException() ==true && taskPanelActivityDTO.getState() < 3) {
                firstActivityDTO.setException(true);//未完成的任务有异常
            }
            if (taskPanelActivityDTO.getState() >= 3) {
                finishedCount++;
                if (taskPanelActivityDTO.getClosedTime() != null &&
                        taskPanelActivityDTO.getClosedTime().isAfter(taskPanelActivityDTO.getPlanEndTime())) {
                    overdueFinishedCount++;
                }
            }else {
                if(taskPanelActivityDTO.getState() == 0){
                    noBeginCount++;
                }else {
                    executeCount++;
                }
            }
            // The block's plan end moves to the earliest one among unfinished instances. Example:
            // plans on day 5 (first) and day 3 (unfinished) give day 3.
            if(taskPanelActivityDTO.getState() < 3 && taskPanelActivityDTO.getPlanEndTime().isBefore(firstActivityDTO.getPlanEndTime())){
                //如果没有完成而且早于之前的计划完成时间则修改
                firstActivityDTO.setPlanEndTime(taskPanelActivityDTO.getPlanEndTime());
            }

            setOverdue(firstActivityDTO,taskPanelActivityDTO);
        }

        //设置合并节点的状态
        if(executeCount > 0){
            firstActivityDTO.setState(ActivityState.EXECUTEING.getValue());
        }else if(noBeginCount > 0 && finishedCount > 0 ){
            firstActivityDTO.setState(ActivityState.MIXED.getValue());
        }else if(finishedCount > 0){
            firstActivityDTO.setState(ActivityState.COMPLETED.getValue());
        }else{
            firstActivityDTO.setState(ActivityState.UNKNOWN.getValue());
        }

        firstActivityDTO.setImportance(task.getImportance());
        firstActivityDTO.setFinishedCount(finishedCount);
        firstActivityDTO.setTmMilestone(true);

        // 按来源类型汇总各子项目的来源id
        if(panelDTO != null && CollectionUtils.isNotEmpty(panelDTO.getProjects())){
            Map<TaskSourceDTO,TaskSourceDTO> sourceMap = Maps.newHashMap();
            for(PtmProjectCardPanelDTO.ProjectDTO subTask : panelDTO.getProjects()){
                String[] sourceIdArr = org.apache.commons.lang.StringUtils.split(subTask.getSourceIds(),',');
                TaskSourceDTO mapKey = new TaskSourceDTO(subTask.getEocName(),subTask.getEocType() );
                TaskSourceDTO mapVal = sourceMap.computeIfAbsent(mapKey, key -> TaskSourceDTO.builder().eocName(key.getEocName()).eocType(key.getEocType()).sourceIds(Sets.newHashSet()).build());
                if(ArrayUtils.isNotEmpty(sourceIdArr)) {
                    mapVal.getSourceIds().addAll(Arrays.stream(sourceIdArr).collect(Collectors.toSet()));
                }
            }
            task.setSources(sourceMap.values());
        }

        // May call the theme map; failures there abort the whole panel request.
        setActivitySubName(task,firstActivityDTO);
        return firstActivityDTO;
    }

    /**
     * 未完成且已过计划完成时间时标记逾期
     * @param firstActivityDTO
     * @param otherActivityDTO
     */
    private void setOverdue(TaskPanelActivityDTO firstActivityDTO,PtmProjectCardPanelDTO.TaskDTO otherActivityDTO) {
        // Marks overdue only when the instance state lies strictly between the UNKNOWN and
        // COMPLETED codes and its plan end time has passed.
        if(otherActivityDTO.getState() > ActivityState.UNKNOWN.getCode()
                && otherActivityDTO.getState() < ActivityState.COMPLETED.getCode()
                && LocalDateTime.now().isAfter(otherActivityDTO.getPlanEndTime())){
            firstActivityDTO.setOverdue(true);
        }
    }

    //设置任务块子标题
    private void setActivitySubName(TaskExtendDTO task,TaskPanelActivityDTO firstActivityDTO) {
        // Unlike the list path, a theme-map failure here is rethrown as a BusinessException, so
        // the panel request fails instead of leaving the subtitle empty.
        try {
            Map<String, String> approveActivityNameMap = new HashMap<>();
            // Any category other than "NONE", including null, counts as having a defined action.
            firstActivityDTO.setActionDefined(!"NONE".equals(firstActivityDTO.getTmCategory()));
            // Only approval blocks look up a subtitle, keyed by project template and block
            // definition code.
            if("APPROVAL".equals(firstActivityDTO.getTmCategory())) {
                String key = task.getTmTaskId() + "-" + firstActivityDTO.getId();
                if(approveActivityNameMap.containsKey(key)){
                    firstActivityDTO.setSubName(approveActivityNameMap.get(key));
                }else {
                    TmActivityResponseDTO themeActivity = themeMapService.getActivityAction(task.getTmTaskId(),
                            firstActivityDTO.getId(), TmPageName.PROJECT_CARD_NAME.getValue());
                    firstActivityDTO.setSubName(themeActivity.getStartApproveActivityName());
                    approveActivityNameMap.put(key,themeActivity.getStartApproveActivityName());
                }
            }
        }catch (Exception e){
            throw BusinessException.create(e);
        }
    }

    /**
     * 获取项目卡内的待办
     * @param user
     * @param projectCardId 项目卡ID
     * @return
     */
    @Override
    public List<Map> getTaskListInProjectCard(AuthoredUser user, Long projectCardId){
        List<Map> result = new ArrayList<>();

        // Backlogs of the card; an empty result returns an empty list without calling the IM
        // service.
        List<PtmBacklogForProjectCardDTO> backlogList = ptmService.queryBacklogListForProjectCardId(projectCardId);
        if(CollectionUtils.isNotEmpty(backlogList)){
            // One IM lookup for the distinct performer ids of all backlogs.
            List<ImNeteaseUserDTO> imUserList = imService.queryNeteaseUsers(backlogList.stream()
                    .map(x -> x.getPerformerId()).distinct().collect(Collectors.toList()));
            backlogList.forEach(bl -> {
                Map u = new HashMap<>();
                u.put("backlogId",bl.getBacklogId());
                u.put("performerId",bl.getPerformerId());
                u.put("performerName",bl.getPerformerName());
                u.put("taskName",bl.getTaskName());
                Optional<ImNeteaseUserDTO> imUserOptional = imUserList.stream()
                        .filter(x -> Objects.equals(x.getUserId(),bl.getPerformerId())).findFirst();
                // The IM account id is added only for a performer with an IM user; otherwise that
                // key is absent from the map.
                if(imUserOptional.isPresent()){
                    u.put("neteaseImAccId",imUserOptional.get().getAccid());
                }
                result.add(u);
            });
        }
        return result;
    }

    /**
     * PTM counts as enabled when its URI is non-blank; for example, an empty or whitespace-only
     * value disables it.
     */
    private boolean enablePTM() {
        return org.apache.commons.lang.StringUtils.isNotBlank(envProperties.getPtmUri());
    }
}
