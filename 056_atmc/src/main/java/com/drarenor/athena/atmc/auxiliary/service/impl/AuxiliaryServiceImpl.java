/*
 * Turns an activity event into extra "assist" work items. dealAuxiliary finds the backlog for the
 * event's activity step and stops early if there is no backlog, if the activity is finished, or if
 * the backlog is not external. It then resolves candidate users through queryAssisantInfo and
 * stores them as assist records via assistService. Next it inserts one work item for each user the
 * step does not already have, and finally publishes a backlog-group event message.
 * getAssistantList and getAddAssistantList both read the activity's assistant definition from the
 * theme-map service and expand it into users through the EOC facade; the latter also filters by
 * department and reports a user-track event.
 */
package com.drarenor.athena.atmc.auxiliary.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.auxiliary.model.AuxiliaryAssistDto;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryAssistService;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryNameService;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryService;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.assisant.AddAssistantRes;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import com.drarenor.athena.atmc.constant.EventFlowMqTypeEnum;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
import com.drarenor.athena.atmc.event.EventFlowBacklogGroupDTO;
import com.drarenor.athena.atmc.event.service.EventSendService;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserIdentityDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.proxy.eoc.EocFacadeService;
import com.drarenor.athena.atmc.usertrack.service.UserTrackService;
import com.google.common.base.Objects;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuxiliaryServiceImpl implements AuxiliaryService {
    private static final Logger log = LoggerFactory.getLogger(AuxiliaryServiceImpl.class);
    /**
     * Passed to countWithCondition as the enable flag, so only name-list entries carrying this
     * flag count as a match.
     */
    private static final int AUXILIARY_NAME_ENABLE = 1;
    @Autowired
    private AuxiliaryNameService auxiliaryNameService;
    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    
    @Autowired
    private EocFacadeService eocFacadeService;
    @Autowired
    private BacklogMapper backlogMapper;
    @Autowired
    private AuxiliaryAssistService assistService;
    
    @Autowired
    private EventSendService eventSendService;
    @Autowired
    private UserTrackService userTrackService;

    /**
     * Returns only the work items inserted by this call; every early exit returns an empty
     * immutable list. Assist records are stored before the work items are created, so they are
     * written even when addToWorkItem skips every user.
     */
    @Override
    public List<BpmActivityWorkitem> dealAuxiliary(ActivityEventDTO activityEventDTO,
                                                   WorkitemAppendixType workitemAppendixType, AuthoredUser user) {
        // State must be non-null, because checkActivityCompleted unboxes it into int comparisons.
        Integer state = activityEventDTO.getActivity().getState();
        //根据活动步骤id查询对应的待办
        Backlog backLog = backlogMapper.selectFirstByActivityStepId(activityEventDTO.getBpmActivityStep().getId());
        if (null == backLog) {
            log.warn("can find back info,backlog is null");
            return Collections.emptyList();
        }
        // Objects.equal treats a null isExternal as not equal to 1, so such a backlog counts as
        // not external and is skipped.
        if (checkActivityCompleted(state) || !Objects.equal(backLog.getIsExternal(), 1)) {
            log.warn("backlogid:{} state{} is complete or is not external{}", backLog.getId(), state,
                    backLog.getIsExternal());
            return Collections.emptyList();
        }
        //首先检查是否需要走神行辅助流程
        List<TmUserResponseDto> assistUsers = queryAssisantInfo(activityEventDTO,workitemAppendixType);
        //根据任务获取辅助执行人
        if (CollectionUtils.isEmpty(assistUsers)) {
            log.warn("task: {} 任务在辅助白名单，但不存在辅助执行者.", activityEventDTO.getTask());
            return Collections.emptyList();
        }
        ActivityDefine activityDefine = activityEventDTO.getActivityDefine();
        BpmActivityStep bpmActivityStep = activityEventDTO.getBpmActivityStep();
        String bmpActivityOid = bpmActivityStep.getBpmActivityOid();
        //存入数据库
        addAssisUsersToDB(assistUsers, activityDefine.getTmActivityId(), user, bmpActivityOid);
        //生成对应的辅助执行任务
        List<BpmActivityWorkitem> newWorkItemList = addToWorkItem(user, backLog, assistUsers);
        // A failure while building or sending the message is only logged, so the work items
        // already inserted stay and are still returned.
        try {
            if (assistUsers.size() > 0) {
                sendBacklogGroupMq(activityEventDTO, user, assistUsers);
            }
        } catch (Exception e) {
            log.warn(e.getMessage());
        }
        return newWorkItemList;
    }

    /*
     发送待办群组事件消息
     */
    private void sendBacklogGroupMq(ActivityEventDTO activityEventDTO, AuthoredUser user, List<TmUserResponseDto> assistUsers) {
        List<BpmActivityWorkitem> workitemList = new ArrayList<>();
        for (TmUserResponseDto tmUserResponseDto : assistUsers) {
            BpmActivityWorkitem workitem = BpmActivityWorkitem.builder()
                    .performerId(tmUserResponseDto.getUserId())
                    .build();
            workitemList.add(workitem);
        }
        EventFlowBacklogGroupDTO model = new EventFlowBacklogGroupDTO();
        // The step's activityId, not its own id, identifies the activity in the message.
        model.setBpmActivitySqlId(activityEventDTO.getBpmActivityStep().getActivityId());
        model.setNeedCreateTeam(true);
        model.setWorkitemList(workitemList);
        model.setType(EventFlowMqTypeEnum.flowBacklog);
        model.setFlowUser(user);
        model.setOperation(PtmMqOperation.ADD);
        eventSendService.sendEventMqMessage(JsonUtils.objectToString(model));
    }

    /**
     * 检查活动是否已经完成
     *
     * @param activityState 活动状态
     * @return 如果活动已完成则返回true，否则返回false
     */
    private boolean checkActivityCompleted(Integer activityState) {
        // Both bounds are inclusive, so any state value from COMPLETED through CLOSED counts as
        // finished.
        return activityState >= ActivityState.COMPLETED.getValue() && activityState <= ActivityState.CLOSED.getValue();
    }

    /**
     * 查询辅助信息
     *
     * @param activityEventDTO 活动事件DTO
     * @param workitemAppendixType 任务附加类型
     * @return 返回辅助人员列表
     */
    private List<TmUserResponseDto> queryAssisantInfo(ActivityEventDTO activityEventDTO,
                                                      WorkitemAppendixType workitemAppendixType) {
        // Returns an empty list when the task is not eligible; dealAuxiliary then stops without
        // writing anything.
        List<TmUserResponseDto> assisantLists = new ArrayList<>();
        String tenantId = activityEventDTO.getBpmProcess().getTenantId();
        JSONObject dataObj = activityEventDTO.getBpmActivityStep().getData();
        //回复型任务不需要判断cid，直接调用对应的query方法返回结果
        if (workitemAppendixType == WorkitemAppendixType.Normal) {
            String cid = null;
            // Missing step data or a missing atmcCustomKey both mean no assist flow for Normal
            // items.
            if (null != dataObj && dataObj.containsKey("atmcCustomKey")) {
                cid = dataObj.getString("atmcCustomKey");
            } else {
                log.info("data not contains cid info,no need to use auxiliary");
                return assisantLists;
            }
            // The key read from the step data is checked as the company id against the tenant's
            // enabled name-list entries.
            if (!isExistInNameList(tenantId, cid)) {
                log.info("tenantId:{} and cid:{}not in auxiliary name list", tenantId, cid);
                return assisantLists;
            }
        }

        ActivityDefine tmDeffine = activityEventDTO.getActivityDefine();
        Task task = activityEventDTO.getTask();
        // The person in charge is passed through so the EOC query can resolve the assistant
        // definition relative to that person.
        assisantLists = getAssistantList(tmDeffine.getTmTaskId(), tmDeffine.getTmActivityId(), task.getPersonInCharge());
        //回复型任务，但查询任务中无辅助执行人，直接将执行人设置为辅助执行人
        if (CollectionUtils.isEmpty(assisantLists)) {
            if (workitemAppendixType != WorkitemAppendixType.Normal) {
                assisantLists = new ArrayList<>();
                TmUserResponseDto assistUser = new TmUserResponseDto();
                assistUser.setUserId(task.getPersonInCharge());
                assistUser.setUserName(task.getPersonInChargeName());
                assisantLists.add(assistUser);
            } else {
                log.warn("can not find assisant users for");
            }
        }
        return assisantLists;
    }

    /**
     * 检查租户和公司是否存在于辅助名称列表中
     *
     * @param tenantId 需要检查的租户ID
     * @param companyId 需要检查的公司ID
     * @return 如果存在于名称列表中，则返回true；否则返回false
     */
    @Override
    public boolean isExistInNameList(String tenantId, String companyId) {
        // Any count above zero counts as a match; duplicate matching entries make no difference.
        int result = auxiliaryNameService.countWithCondition(tenantId, companyId, AUXILIARY_NAME_ENABLE);
        return result > 0;
    }

    /**
     * 将辅助用户添加到数据库中
     *
     * @param assistList       辅助用户列表
     * @param tmActivityId     活动ID
     * @param user             授权用户
     * @param bmpActivityOid   活动OID
     */
    private void addAssisUsersToDB(List<TmUserResponseDto> assistList, String tmActivityId, AuthoredUser user,
                                   String bmpActivityOid) {
        // The tenant comes from the acting user, whereas work items take targetTenantId from the
        // backlog.
        String tenantId = user.getTenantId();
        List<AuxiliaryAssistDto> dtoList = new ArrayList<>();
        // Builds one record per list entry with no de-duplication, so duplicate users produce
        // duplicate records in the batch.
        for (TmUserResponseDto responseDto : assistList) {
            dtoList.add(convertToAssis(responseDto, tmActivityId, tenantId, bmpActivityOid));
        }
        assistService.batchAddAssist(dtoList);
    }

    /**
     * 将TmUserResponseDto转换为AuxiliaryAssistDto，同时设置相关属性。
     *
     * @param responseDto      用户响应DTO
     * @param tmActivityId     活动ID
     * @param tenantId         租户ID
     * @param bmpActivityOid   活动OID
     * @return                 转换后的AuxiliaryAssistDto
     */
    private AuxiliaryAssistDto convertToAssis(TmUserResponseDto responseDto, String tmActivityId,
                                              String tenantId, String bmpActivityOid) {
        AuxiliaryAssistDto assistDto = new AuxiliaryAssistDto();
        assistDto.setTmActivityId(tmActivityId);
        assistDto.setAssistName(responseDto.getUserName());
        assistDto.setAssistId(responseDto.getUserId());
        assistDto.setTenantId(tenantId);
        assistDto.setBpmActivityOid(bmpActivityOid);
        return assistDto;
    }

    /**
     * 将当前步骤的辅助人员添加到工作表中
     *
     * @param user         授权用户
     * @param backLog      待办信息
     * @param assistUsers  辅助用户列表
     * @return              返回当前添加的工作项列表
     */
    public List<BpmActivityWorkitem> addToWorkItem(AuthoredUser user, Backlog backLog,
                                                   List<TmUserResponseDto> assistUsers) {
        //查询当前步骤已经添加的workitem信息
        QueryWrapper<BpmActivityWorkitem> queryWrapper = new QueryWrapper<>();
        // Existing work items are matched by the backlog's activity step id, the same id the new
        // items are inserted under.
        queryWrapper.eq("activity_step_id",backLog.getBpmActivityStepId());
        List<BpmActivityWorkitem> oldList = bpmActivityWorkitemMapper.selectList(queryWrapper);
        // Holds every performer id the step already has, plus each id processed in this loop.
        // Example: existing [A] and assistUsers [A, B, B, ""] inserts only B, once.
        Set<String> performIdSet = new HashSet<>();
        if(null !=oldList && !oldList.isEmpty()){
            //获取当前所有的执行人id
            for (BpmActivityWorkitem tempItem : oldList) {
                performIdSet.add(tempItem.getPerformerId());
            }
        }
        //过滤后的新list,也是本次的新增信息
        List<BpmActivityWorkitem> newWorkItemList = new ArrayList<BpmActivityWorkitem>();
        for (TmUserResponseDto temp : assistUsers) {
            // Each user is handled in its own try, so a failed insert is logged and the remaining
            // users are still processed.
            try {
                if(StringUtils.isEmpty(temp.getUserId())){
                    log.warn("Assist BackLog:{} assistUser {} id is null", backLog.getId(), temp);
                    continue;
                }
                //判断当前执行人是否已经存在
                if(performIdSet.contains(temp.getUserId())){
                    log.warn("Assist BackLog:{} assistUser {} has exist", backLog.getId(), temp);
                    continue;
                }else{
                    //这里就不设置top_activity_step_id，来进行区分出辅助执行任务卡
                    BpmActivityWorkitem wi = BpmActivityWorkitem.builder()
                            .id(SnowflakeIdWorker.getInstance().newId())
                            .activityStepId(backLog.getBpmActivityStepId())
                            .createTime(LocalDateTime.now())
                            .performerId(temp.getUserId())
                            .performerName(temp.getUserName())
                            .workitemId(UUID.randomUUID().toString().replace("-", "").toLowerCase())
                            .performerType(2)
                            .state(0)
                            .type(11)//辅助执行人的白名单的type值
                            .overdueWorkitemId(null)
                            .targetTenantId(backLog.getTenantId())
                            .groupId(0L)
                            .build();
                    // The insert happens immediately, one row per user; no transaction is visible
                    // in this method.
                    bpmActivityWorkitemMapper.insert(wi);
                    newWorkItemList.add(wi);
                }
            } catch (Exception e) {
                log.warn("辅助执行者:{} 创建辅助执行任务卡失败", temp.getUserId());
            }
            //记录已处理的执行人
            performIdSet.add(temp.getUserId());
        }
        return newWorkItemList;
    }

    /**
     * 根据tmTaskId和tmActivityId获取辅助人员列表
     *
     * @param tmTaskId    tm任务ID
     * @param tmActivityId    tm活动ID
     * @param personInCharge    当前负责人员
     * @return    返回辅助人员列表
     */
    @Override
    public List<TmUserResponseDto> getAssistantList(String tmTaskId, String tmActivityId, String personInCharge) {
        // Returns an empty list when the activity definition has no assistant; a null response
        // from the theme-map service is not handled.
        List<TmUserResponseDto> list = new ArrayList<>();
        TmActivityResponseDTO tmActivityResponseDTO = themeMapService.getActivityAction(tmTaskId, tmActivityId, TmPageName.TASK_CARD_NAME.getValue());
        TmUserDTO assistantUser = tmActivityResponseDTO.getAssistant();
        if (assistantUser == null) {
            return list;
        }
        list = eocFacadeService.query(assistantUser, personInCharge, null, null);
        return list;
    }

    @Override
    public AddAssistantRes getAddAssistantList(String tmTaskId, String tmActivityId, String personInCharge, PtmTaskRecordBO ptmTaskRecord) {
        // Starts with an empty user list and no assistant user, which is what the caller receives
        // when no assistant is defined.
        AddAssistantRes addAssistantRes = new AddAssistantRes();
        List<TmUserResponseDto> list = new ArrayList<>();
        addAssistantRes.setTmUsers(list);
        // Falls back to an empty map when there is no task record or it has no business unit, so
        // the EOC-aware lookup always gets a map.
        Map businessUnit = new HashMap();
        if( null != ptmTaskRecord && null != ptmTaskRecord.getBusinessUnit()){
            businessUnit = ptmTaskRecord.getBusinessUnit();
        }
        TmActivityResponseDTO tmActivityResponseDTO = themeMapService.getActivityActionWithEoc(tmTaskId, tmActivityId, TmPageName.TASK_CARD_NAME.getValue(),businessUnit);
        TmUserDTO assistantUser = tmActivityResponseDTO.getAssistant();
        if (assistantUser == null) {
            return addAssistantRes;
        }
        list = eocFacadeService.query(assistantUser, personInCharge, null, null);
        List<TmUserIdentityDTO> identities = assistantUser.getIdentities();
        // Department filtering applies only when there are identities, the EOC query returned
        // users, and at least one deptUser identity has a value. Example: deptIds [D1] keeps a
        // user with deptId D1 and drops one with D2. If no deptUser values are found, the list is
        // left unfiltered.
        if (CollectionUtils.isNotEmpty(identities) && CollectionUtils.isNotEmpty(list)) {
            List<String> deptIds = getDeptIds(identities);
            if (CollectionUtils.isNotEmpty(deptIds)) {
                list = list.stream().filter(tmUserResponseDto -> deptIds.contains(tmUserResponseDto.getDeptId())).collect(Collectors.toList());
            }
        }
        addAssistantRes.setTmUsers(list);
        addAssistantRes.setAssistantUser(assistantUser);
        // The track report depends only on the identity types, not on whether any users survived
        // the filter; the task definition code is null when no task record was given.
        if (CollectionUtils.isNotEmpty(identities)) {
            Optional<TmUserIdentityDTO> any = identities.stream()
                    .filter(e -> Objects.equal("duty", e.getPerformerType()) || Objects.equal("deptUser", e.getPerformerType()))
                    .findAny();
            if (any.isPresent()) {
                userTrackService.reportUserTrack("task", "function_analysis", ptmTaskRecord != null ?  ptmTaskRecord.getTaskDefCode() : null, "回复型任务的辅助执行人设置为职能、部门人员");
            }
        }


        return addAssistantRes;
    }

    /**
     * Collects the performer values of deptUser identities, skipping empty ones; order and
     * duplicates are kept, which does not matter for the contains filter.
     */
    private List<String> getDeptIds(List<TmUserIdentityDTO> identities) {
        List<String> deptIds = new ArrayList<>();
        for (TmUserIdentityDTO tempDto : identities) {
            String type = tempDto.getPerformerType();
            String value = tempDto.getPerformerValue();
            if("deptUser".equals(type) && StringUtils.isNotEmpty(value)){
                deptIds.add(value);
            }
        }
        return deptIds;
    }

}
