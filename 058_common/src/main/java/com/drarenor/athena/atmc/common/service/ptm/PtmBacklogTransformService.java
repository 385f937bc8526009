/*
 * Connects backlog operations between the local ptm_backlog table and the remote PTM service. It
 * pushes name, time and termination changes to PTM and copies them into local rows, and it closes
 * backlogs locally. It also builds approval progress lists from PTM sign-process data, adding user
 * names from IAM, informer steps and theme-map attachment config. Most public entry points first
 * call enablePTM, which checks only that a PTM URI is configured, and return 0, an empty list or
 * null when it is blank. Several lookups try the local mapper first and fall back to PTM records
 * or CommonPtmTransformService.
 */
package com.drarenor.athena.atmc.common.service.ptm;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.Base64Converter;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalActivityDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalStepDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalWorkItemDTO;
import com.drarenor.athena.atmc.common.domain.backlog.CloseBacklogActionDTO;
import com.drarenor.athena.atmc.common.enums.ActivityWorkitemSubState;
import com.drarenor.athena.atmc.common.enums.SignCategory;
import com.drarenor.athena.atmc.common.service.bpm.BpmActivityService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.bpm.model.BpmTaskApproveActivityDTO;
import com.drarenor.athena.atmc.http.restful.bpm.model.BpmTaskApproveRequestDTO;
import com.drarenor.athena.atmc.http.restful.bpm.model.BpmTaskApprovelDTO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.im.ImService;
import com.drarenor.athena.atmc.http.restful.im.model.ImNeteaseUserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.ApprovalWorkItemByDataDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivitySignInformerDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogApprovalDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogPartialDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmEmailBacklogRequestDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectReportItemDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAttachmentConfigInfo;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmDmcAccount;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogStateBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmBacklogItemBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring singleton whose fields are only injected collaborators, so per-call caches such as the
 * user-name map live in local variables and are never shared between calls.
 */
@Service
public class PtmBacklogTransformService {

    private final static Logger log = LoggerFactory.getLogger(PtmBacklogTransformService.class);
    /**
     * Only the PTM URI is read from these properties, through enablePTM.
     */
    @Autowired
    private EnvProperties envProperties;
    @Autowired
    private PtmService ptmService;
    /**
     * Local backlog rows are addressed by backlog_id. The methods below update them only after the
     * matching PTM call has succeeded, so the two stores stay in step.
     */
    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;
    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;
    @Autowired
    private UserService userService;
    @Autowired
    private MessageUtils messageUtils;
    @Autowired
    private BpmActivityService bpmActivityService;
    @Autowired
    private ImService imService;
    @Autowired
    private ThemeMapService themeMapService;
    /**
     * Supplies backlog and project-card lookups that reach beyond this mapper. It is also used as
     * the fallback when no local backlog row exists.
     */
    @Autowired
    private CommonPtmTransformService commonPtmTransformService;

    /**
     * Expects paramMap.data to be a list of maps with backlogId and optional name, startTime and
     * endTime, and renames the keys to taskId, taskName, startTime and endTime for PTM. Returns 1
     * only when PTM accepts the whole batch, and then copies each entry into the local table.
     * Returns 0 when PTM is disabled, the list is empty or the PTM call fails.
     */
    public int batchUpdateNameAndTimeById(Map paramMap){
        int result = 0;
        if(!enablePTM()){
            return result;
        }
        // Unchecked cast: a data value that is not a List throws ClassCastException here, while a
        // missing key gives null and takes the empty branch.
        List<Map> list = (List<Map>)paramMap.get("data");
        if(CollectionUtils.isEmpty(list)){
            return result;
        }
        List<Map> paraList = new ArrayList<>();
        list.forEach(m -> {
            Map<String,Object> map = new HashMap<>();
            // getLongValue gives 0 when backlogId is missing or cannot be read as a number, so
            // such an entry is sent with taskId 0.
            map.put("taskId",MapUtils.getLongValue(m,"backlogId"));
            // Only keys present in the input are forwarded, and a key present with a null value is
            // still forwarded as null.
            if(m.containsKey("name")){
                map.put("taskName",m.get("name"));
            }
            if(m.containsKey("startTime")){
                map.put("startTime",m.get("startTime"));
            }
            if(m.containsKey("endTime")){
                map.put("endTime",m.get("endTime"));
            }
            paraList.add(map);
        });
        Map<String,Object> map = new HashMap<>();
        map.put("data",paraList);
        // Local rows are written only after the remote batch succeeds, so a refused PTM call
        // leaves ptm_backlog unchanged and the method returns 0.
        if(ptmService.batchUpdateBacklogInfo(map)){
            paraList.forEach(u -> updateNameAndTimeByTaskId(u));
            result = 1;
        }
        return result;
    }

    /**
     * Asks PTM for every backlog of one task id and updates task_name and plan_end_time on each
     * matching local row. startTime is sent to PTM by the caller but is never stored locally here.
     * This costs one PTM query per task in the batch.
     */
    private void updateNameAndTimeByTaskId(Map map){
        Long taskId = MapUtils.getLong(map,"taskId");
        List<PtmBacklogPartialDTO> backlogList = ptmService.queryBacklogPartialByTaskIds(Arrays.asList(taskId));
        if(CollectionUtils.isNotEmpty(backlogList)){
            backlogList.forEach(bl -> {
                boolean hasChanged = false;
                UpdateWrapper<PtmBacklog> updateWrapper = new UpdateWrapper<>();
                updateWrapper.eq("backlog_id", bl.getId());
                // Null values are skipped, so a null name or end time never clears the local
                // column.
                if(map.containsKey("taskName") && map.get("taskName") != null){
                    updateWrapper.set("task_name",map.get("taskName"));
                    hasChanged = true;
                }
                if(map.containsKey("endTime") && map.get("endTime") != null){
                    updateWrapper.set("plan_end_time",map.get("endTime"));
                    hasChanged = true;
                }
                // When neither field is set, no UPDATE is issued, so no statement runs without
                // columns to set.
                if(hasChanged){
                    ptmBacklogMapper.update(null,updateWrapper);
                }
            });
        }
    }

    /**
     * Passes paraMap to PTM unchanged and returns 1 on success, or 0 when PTM is disabled or
     * refuses. The local backlog table is not touched.
     */
    public int terminateTask(Map paraMap) {
        int result = 0;
        if(!enablePTM()){
            return result;
        }
        if(ptmService.batchTerminateTask(paraMap)){
            result = 1;
        }
        return result;
    }

    /**
     * Resolves the project card behind a backlog into a Task whose id is the project card id,
     * whose tmTaskId is the project code and whose personInCharge is copied across. Returns null
     * when PTM is disabled or the backlog cannot be resolved.
     */
    public Task translateProjectCardByBacklogId(Long backlogId) {
        Task task = null;
        if (!enablePTM()) {
            return task;
        }

        PtmBacklog ptmBacklog = commonPtmTransformService.getBacklogForCard(backlogId);
        if (ptmBacklog == null) {
            return task;
        }
        // The local project card is tried first. Only when it is absent is the card detail fetched
        // from PTM and reduced to the three fields the Task needs.
        PtmProjectCard ptmProjectCard = commonPtmTransformService.getProjectInfo(ptmBacklog.getProjectCardId());
        if (ptmProjectCard == null) {
            PtmProjectCardDetailDTO ptmProjectCardDetailDTO = ptmService.getProjectCardDetail(ptmBacklog.getProjectCardId());
            ptmProjectCard = PtmProjectCard.builder()
                    .id(ptmProjectCardDetailDTO.getId())
                    .projectCode(ptmProjectCardDetailDTO.getProjectDefCode())
                    .personInCharge(ptmProjectCardDetailDTO.getPersonInCharge())
                    .build();
        }
        task = Task.builder()
                .id(ptmProjectCard.getId())
                .tmTaskId(ptmProjectCard.getProjectCode())
                .personInCharge(ptmProjectCard.getPersonInCharge())
                .build();
        return task;
    }


    /**
     * action.getId() is first tried as a backlog id. If no row matches, it is tried as a work item
     * id, which may match several backlogs. Returns the total number of rows updated; for example,
     * a work item with two backlogs yields 2, and an unknown id or disabled PTM yields 0.
     */
    public int closeBacklog(CloseBacklogActionDTO action) {
        log.info("closeBacklog:{}", JsonUtils.objectToString(action));
        int result = 0;
        if (!enablePTM()) {
            return result;
        }
        List<PtmBacklog> list = new ArrayList<>();
        PtmBacklog ptmBacklog = ptmBacklogMapper.selectById(action.getId());
        if (ptmBacklog != null) {
            list.add(ptmBacklog);
        } else {
            // Each backlog found for the work item is processed separately in the loop below.
            list.addAll(ptmBacklogMapper.selectByWorkItemId(action.getId()));
        }
        if (CollectionUtils.isNotEmpty(list)) {
            AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
            for (PtmBacklog backlog : list) {
                // Merged backlogs only receive the action id and a new modify date. Unlike the
                // other branch they are not marked closed and get no closed_time.
                if (Objects.equals(backlog.getMerge(), Boolean.TRUE)) {
                    UpdateWrapper<PtmBacklog> updateWrapper = new UpdateWrapper();
                    updateWrapper.eq("backlog_id", backlog.getBacklogId());
                    updateWrapper.set("action_id", action.getActionId())
                            .set("modify_date", LocalDateTime.now());
                    // Update counts add up across rows, so the result counts rows, not actions.
                    result += ptmBacklogMapper.update(null, updateWrapper);
                    log.info("close ptm backlog-{}, actionId-{}", backlog.getBacklogId(), action.getActionId());
                } else {
                    UpdateWrapper<PtmBacklog> updateWrapper = new UpdateWrapper();
                    updateWrapper.eq("backlog_id", backlog.getBacklogId());
                    updateWrapper.set("action_id", action.getActionId())
                            .set("closed", 1)
                            .set("closed_time",LocalDateTime.now())
                            .set("modify_date",LocalDateTime.now());
                    result += ptmBacklogMapper.update(null, updateWrapper);
                }
            }
        }
        return result;
    }


    /**
     * Collects unfinished solve tasks started from a backlog. It queries PTM with the given id
     * plus the work item id of every PTM backlog item under the resolved backlog. It keeps entries
     * that have a state other than 3 and adds tm_task_id and tm_activity_id aliases for
     * projectDefCode and taskDefCode, plus dataFrom=PTM.
     */
    public List<Map> selectNoFinishedListByOriginBacklogIdForSolve(Long backlogId) {
        List<Map> result = new ArrayList<>();
        if (!enablePTM()) {
            return result;
        }
        List<Long> originalBacklogIds = new ArrayList<>();
        // The caller's id is sent as-is alongside the work item ids, so a solve task tied to
        // either one is returned.
        originalBacklogIds.add(backlogId);
        PtmBacklog ptmBacklog = commonPtmTransformService.getBacklogForCard(backlogId);
        if (ptmBacklog == null) {
            return result;
        }
        List<PtmBacklogItemBO> backlogItemList = ptmService.getBacklogByBacklogId(ptmBacklog.getBacklogId());
        backlogItemList.forEach(x -> originalBacklogIds.add(x.getWorkItemId()));
        List<Map> list = ptmService.getSolveTaskList(originalBacklogIds);
        log.info("getSolveTask list:{}",JsonUtils.objectToString(list));
        if (CollectionUtils.isNotEmpty(list)) {
            for (Map x : list) {
                // Entries with no state key are dropped, and so are those in state 3. A state that
                // cannot be read as an integer becomes 0 through the default and is kept.
                if (!x.containsKey("state") || MapUtils.getInteger(x,"state",0) == 3) {
                    continue;
                }
                // The PTM maps are changed in place and then added to the result, so the extra
                // keys sit on the same map objects PTM returned.
                x.put("tm_task_id",x.get("projectDefCode"));
                x.put("tm_activity_id",x.get("taskDefCode"));
                x.put("dataFrom", "PTM");
                result.add(x);
            }
        }
        return result;
    }

    /**
     * Builds the approval progress list. The first entry is the solve activity taken from
     * processInstances[0], with at most one work item read from PTM. After it comes one entry per
     * process instance with its approval steps. Returns empty when PTM is disabled or
     * processInstances is missing or empty.
     */
    public List<ApprovalActivityDTO> programProgress(Map<String, Object> approvalStateMap,AuthoredUser authoredUser) {
        List<ApprovalActivityDTO> result = new ArrayList<>();
        if (!enablePTM()) {
            return result;
        }
        if (!approvalStateMap.containsKey("processInstances")) {
            return result;
        }
        List<Map<String, Object>> processInstances = (List<Map<String, Object>>)approvalStateMap.get("processInstances");
        if (CollectionUtils.isEmpty(processInstances)) {
            return result;
        }

        // Only the first instance supplies the solve fields. Missing values default to 0 and "",
        // so a missing solveWorkItemId makes PTM be asked for work item 0.
        Long solveTaskId = MapUtils.getLong(processInstances.get(0),"solveTaskId",0l);
        String solveBpmActivityId = MapUtils.getString(processInstances.get(0),"solveBpmActivityId","");
        String solveBpmActivityName = MapUtils.getString(processInstances.get(0),"solveBpmActivityName","");
        Long solveWorkItemId = MapUtils.getLong(processInstances.get(0),"solveWorkItemId",0l);

        ApprovalActivityDTO solveActivity = ApprovalActivityDTO.builder()
                .id(solveTaskId)
                .bpmActivityId(solveBpmActivityId)
                .bpmActivityName(solveBpmActivityName)
                .build();
        //查询求解活动执行情况
        PtmWorkItemRecordBO ptmWorkItemRecordBO = ptmService.getWorkItemRecord(solveWorkItemId);
        // With no PTM record the solve activity is still added, just without a work item list.
        if(ptmWorkItemRecordBO!=null){
            // Built steps and work items get id 0 throughout this class; the PTM identifier is
            // carried in workitemId instead.
            ApprovalWorkItemDTO workItem = ApprovalWorkItemDTO.builder()
                    .id(0l)
                    .createTime (ptmWorkItemRecordBO.getCreateTime())
                    .closedTime(ptmWorkItemRecordBO.getClosedTime())
                    .performerId(ptmWorkItemRecordBO.getPerformerId())
                    .performerName(ptmWorkItemRecordBO.getPerformerName())
                    .workitemId (ptmWorkItemRecordBO.getWorkItemId())
                    .comment(ptmWorkItemRecordBO.getComment())
                    .state(ptmWorkItemRecordBO.getState())
                    .subState(ptmWorkItemRecordBO.getSubState())
                    .agentPerformerId(ptmWorkItemRecordBO.getAgentPerformerId())
                    .agentPerformerName(ptmWorkItemRecordBO.getAgentPerformerId())
                    .createType(ptmWorkItemRecordBO.getCreateType())
                    .performerType(ptmWorkItemRecordBO.getPerformerType())
                    .reassign(new JSONArray())
                    .build();
            List<ApprovalWorkItemDTO> workitemList = new ArrayList<>();
            workitemList.add(workItem);
            solveActivity.setWorkitemList(workitemList);
        }
        result.add(solveActivity);
        // Each instance triggers its own PTM approval query plus user lookups in setApprovalStep.
        // Two instances, for example, produce three entries: the solve activity plus one per
        // instance.
        processInstances.forEach(processInstance ->{
            ApprovalActivityDTO activity = ApprovalActivityDTO.builder()
                    .bpmActivityId(MapUtils.getString(processInstance,"bpmActivityId",""))
                    .bpmActivityName(MapUtils.getString(processInstance,"bpmActivityName",""))
                    .state(MapUtils.getInteger(processInstance,"state",0))
                    .build();
            activity.setSteps(setApprovalStep(MapUtils.getString(processInstance,"taskUid","")));
            result.add(activity);
        });
        return result;
    }

    /**
     * Turns a PTM task's sign process into ordered steps. Each activity gives an optional
     * noticeBefore informer step with signType 81, then the activity step with its work items,
     * then an optional noticeAfter step with signType 82. Returns an empty list when PTM returns
     * nothing or an empty sign process.
     */
    private List<ApprovalStepDTO> setApprovalStep(String taskUid) {
        List<ApprovalStepDTO> result = new ArrayList<>();
        // The request carries the current locale as a language tag, such as zh-CN, taken from
        // Spring's LocaleContextHolder.
        BpmTaskApproveRequestDTO requestDTO = BpmTaskApproveRequestDTO.builder()
                .locale(LocaleContextHolder.getLocale().toLanguageTag())
                .taskUid(taskUid)
                .build();
        BpmTaskApprovelDTO bpmTaskApprovelDTO = ptmService.queryApproveByTaskUid(requestDTO);
        if(null == bpmTaskApprovelDTO || CollectionUtils.isEmpty(bpmTaskApprovelDTO.getSignProcess())){
            return result;
        }
        //人员姓名进行缓存
        Map<String,String> nameMap = new HashMap<>();
        // The name map lives only for this call, so a performer who appears in several activities
        // of one task is looked up once, while other tasks look the performer up again.
        List<BpmTaskApproveActivityDTO> approvalList = bpmTaskApprovelDTO.getSignProcess();
        // Informer settings for all activities come from one PTM call keyed by bpmActivityOID.
        // Activities with a blank OID are left out of the request and so never match an informer.
        List<PtmActivitySignInformerDTO> noticeList = ptmService.getSignInformer(approvalList.stream()
                .filter(x -> StringUtils.isNotBlank(x.getBpmActivityOID()))
                .map(x -> x.getBpmActivityOID()).collect(Collectors.toList()));
        approvalList.forEach(approval -> {
            //检查是否有前加签人员
            ApprovalStepDTO noticeStep = builderSignInformer(noticeList, approval, "noticeBefore");
            if(noticeStep!=null){
                //前加签
                noticeStep.setSignType(81);
                result.add(noticeStep);
            }

            ApprovalStepDTO step = ApprovalStepDTO.builder()
                    .id(0l)
                    .bpmActivityId(approval.getActivityId())
                    .bpmActivityName(approval.getActivityName())
                    .state(approval.getState())
                    .isReassign(false)
                    .isReexecute(false)
                    .signType(SignCategory.parse(approval.getSignType()).getValue())
                    .build();
            // The project and task codes come from the task, so every step of one task gets the
            // same config, fetched again for each step. The value is null when no approval
            // attachment config exists.
            step.setAttachmentConfig(generateAttachmentConfig(bpmTaskApprovelDTO.getProjectDefCode(), bpmTaskApprovelDTO.getTaskDefCode()));
            //-1 跳过,不需要记录活动
            if (!Objects.equals(-1, approval.getState()) &&
                    CollectionUtils.isNotEmpty(approval.getWorkitemList())) {
                List<ApprovalWorkItemDTO> workItemList = new ArrayList<>();
                approval.getWorkitemList().forEach(wi -> {
                    ApprovalWorkItemDTO workItem = ApprovalWorkItemDTO.builder()
                            .id(0l)
                            .createTime (wi.getCreateTime())
                            .closedTime(wi.getClosedTime())
                            .performerId(wi.getPerformerId())
                            .performerName(wi.getPerformerId())
                            .workitemId (wi.getWorkitemId())
                            .comment(wi.getComment())
                            .state(wi.getState())
                            .subState(wi.getSubState())
                            .agentPerformerId(wi.getAgentPerformerId())
                            .agentPerformerName(wi.getAgentPerformerId())
                            .createType(wi.getCreateType())
                            .performerType(wi.getPerformerType())
                            .reassign(new JSONArray())
                            .attachments(wi.getAttachments())
                            .build();
                    // Work items with a non-zero createType and a subState above 10 are reported
                    // as COMPLETED. For example, createType 1 with subState 20 becomes COMPLETED,
                    // while createType 0 keeps its own subState.
                    if(!Objects.equals(wi.getCreateType(), 0)
                            && wi.getSubState() > 10){
                        workItem.setSubState(ActivityWorkitemSubState.COMPLETED.getValue());
                    }
                    //获取用户名称
                    if(nameMap.containsKey(wi.getPerformerId())){
                        workItem.setPerformerName(nameMap.get(wi.getPerformerId()));
                    }else{
                        // On a cache miss, if IAM has no such user, the name stays as the
                        // performer id that the builder filled in. That fallback is cached too, so
                        // each id is queried at most once per call.
                        UserDTO userDTO = userService.query(wi.getPerformerId());
                        if(userDTO!=null){
                            workItem.setPerformerName(userDTO.getName());
                        }
                        nameMap.put(workItem.getPerformerId(),workItem.getPerformerName());
                    }
                    // Agents use the same cache as performers. The builder fills
                    // agentPerformerName with the agent id, which stays in place as the fallback
                    // when no user is found.
                    if(StringUtils.isNotBlank(wi.getAgentPerformerId())){
                        if(nameMap.containsKey(wi.getAgentPerformerId())){
                            workItem.setAgentPerformerName(nameMap.get(wi.getAgentPerformerId()));
                        }else{
                            UserDTO userDTO = userService.query(wi.getAgentPerformerId());
                            if(userDTO!=null){
                                workItem.setAgentPerformerName(userDTO.getName());
                            }
                            nameMap.put(workItem.getAgentPerformerId(),workItem.getAgentPerformerName());
                        }
                    }
                    workItemList.add(workItem);
                });
                step.setWorkitemList(workItemList);
            }
            result.add(step);

            //检查是否有后加签人员
            noticeStep = builderSignInformer(noticeList, approval, "noticeAfter");
            if(noticeStep!=null){
                //后加签
                noticeStep.setSignType(82);
                result.add(noticeStep);
            }
        });
        return result;
    }



    /**
     * Reads the activity's task-detail action from the theme map. If it has an approval attachment
     * config, returns a map with buckets, readCategory and, when a password is set, dmcAccount.
     * readCategory is a one-element list holding uploadCategory. Returns null when either code is
     * blank or no approval config exists.
     */
    private Map<String, Object> generateAttachmentConfig(String projectDefCode, String taskDefCode) {
        if (StringUtils.isNotBlank(projectDefCode) && StringUtils.isNotBlank(taskDefCode)) {
            TmActivityResponseDTO activityAction = themeMapService.getActivityAction(projectDefCode, taskDefCode, "task-detail");
            TmAttachmentConfigInfo attachment = activityAction.getAttachment();
            if (null != attachment && null != attachment.getApprovalConfig() ) {
                Map<String, Object> attachmentConfig = new HashMap<>();
                TmDmcAccount dmcAccount = attachment.getApprovalConfig().getDmcAccount();
                if (null != dmcAccount && StringUtils.isNotBlank(dmcAccount.getPassword())) {
                    // The password on the account object is replaced with its Base64 encoding
                    // before the object is put in the map, so the map never holds the raw value.
                    dmcAccount.setPassword(Base64Converter.encode(dmcAccount.getPassword()));
                    attachmentConfig.put("dmcAccount", dmcAccount);
                }
                attachmentConfig.put("buckets", attachment.getApprovalConfig().getBuckets());
                // readCategory is wrapped in a single-element list even though only one upload
                // category is configured.
                attachmentConfig.put("readCategory", Collections.singletonList(attachment.getApprovalConfig().getUploadCategory()));
                return attachmentConfig;
            }
        }
        return null;
    }

    /**
     * id may be a backlog id or a work item id. A PTM backlog record means it is a backlog.
     * Otherwise the work item record supplies its backlog id, and if it has none, approvals are
     * queried by work item id. Returns empty for a null id, disabled PTM, an unknown id or no
     * approvals.
     */
    public List<ApprovalStepDTO> getTaskApprovalList(Long id) {
        List<ApprovalStepDTO> result = new ArrayList<>();
        if (id== null){
            return result;
        }
        if(!enablePTM()){
            return result;
        }
        List<PtmBacklogApprovalDTO> approvalList = null;
        PtmBacklogRecordDTO ptmBacklogRecord = ptmService.getBacklogRecord(id);
        if(null != ptmBacklogRecord){
            approvalList = ptmService.queryApprovalNew(id);
        }else {
            PtmWorkItemRecordBO ptmWorkItemRecord = ptmService.getWorkItemRecord(id);
            if(null == ptmWorkItemRecord){
                return result;
            }
            if(null != ptmWorkItemRecord.getBacklogId()){
                approvalList = ptmService.queryApprovalNew(ptmWorkItemRecord.getBacklogId());
            }else {
                approvalList = ptmService.queryApprovalByWorkItemId(id);
            }
        }

        if(CollectionUtils.isEmpty(approvalList)){
            return result;
        }
        dealApprovalList(approvalList, result);
        return result;
    }

    /**
     * Queries approvals by business data rather than by id and goes straight to PTM without the
     * enablePTM check used by the id overload.
     */
    public List<ApprovalStepDTO> getTaskApprovalList(ApprovalWorkItemByDataDTO workItemDataDTO) {
        List<ApprovalStepDTO> result = new ArrayList<>();
        List<PtmBacklogApprovalDTO> approvalList = ptmService.queryApprovalByData(workItemDataDTO);
        dealApprovalList(approvalList, result);
        return result;
    }

    /**
     * Appends steps to result in sign-process order. An initiator node becomes one synthetic start
     * step. Any other node gives an optional noticeBefore step, the activity step and an optional
     * noticeAfter step, like setApprovalStep. Informers here come from each sign process's own
     * noticeInformer JSON rather than a separate PTM call.
     */
    private void dealApprovalList(List<PtmBacklogApprovalDTO> approvalList, List<ApprovalStepDTO> result) {
        approvalList.forEach(approval ->{
            if(CollectionUtils.isNotEmpty(approval.getSignProcess())){
                //人员姓名进行缓存
                Map<String,String> nameMap = new HashMap<>();
                for(PtmBacklogApprovalDTO.SignProcess signProcess:approval.getSignProcess()){
                    // The initiator node becomes a completed start step (state 3) with a single
                    // work item for the initiator. The loop then continues without informer or
                    // attachment handling for that node.
                    if(signProcess.getInitiatorNode()){
                        String userName = signProcess.getInitiatorId();
                        // The name falls back to the initiator id when IAM has no such user. If
                        // the resulting name is null or empty, the localized default initiator
                        // name is used instead.
                        UserDTO userDTO = userService.query(userName);
                        if(userDTO!=null){
                            userName = userDTO.getName();
                        }
                        // The fixed activity id __uibot__start__ and the localized
                        // backlog.first.step.name label mark this synthetic start step.
                        ApprovalStepDTO step = ApprovalStepDTO.builder()
                                .id(0l)
                                .bpmActivityId("__uibot__start__")
                                .bpmActivityName(messageUtils.getMessage("backlog.first.step.name"))
                                .state(3)
                                .isReassign(false)
                                .isReexecute(false)
                                .build();
                        //添加发起人记录
                        ApprovalWorkItemDTO workItem = ApprovalWorkItemDTO.builder()
                                .id(0l)
                                .createTime (signProcess.getStartTime())
                                .closedTime(signProcess.getCompletedTime())
                                .performerId(signProcess.getInitiatorId())
                                .performerName(StringUtils.isEmpty(userName)? messageUtils.getMessage("system.default.initiator.name"):userName)
                                .state(3)
                                .subState(10)
                                .reassign(new JSONArray())
                                .build();
                        List<ApprovalWorkItemDTO> workItemList = new ArrayList<>();
                        workItemList.add(workItem);
                        step.setWorkitemList(workItemList);
                        result.add(step);
                        continue;
                    }
                    // informer stays null when noticeInformer is blank. builderSignInformer then
                    // returns null for both notice types, so no informer steps are added.
                    JSONObject informer = null;
                    if(StringUtils.isNotBlank(signProcess.getNoticeInformer())){
                        informer = JSONObject.fromObject(signProcess.getNoticeInformer());
                    }
                    //检查是否有前加签人员
                    ApprovalStepDTO noticeStep = builderSignInformer(signProcess, informer, "noticeBefore");
                    if(noticeStep!=null){
                        //前加签
                        noticeStep.setSignType(81);
                        result.add(noticeStep);
                    }
                    ApprovalStepDTO step = ApprovalStepDTO.builder()
                            .id(0l)
                            .bpmActivityId(signProcess.getActivityId())
                            .bpmActivityName(signProcess.getActivityName())
                            .state(signProcess.getState())
                            .isReassign(false)
                            .isReexecute(false)
                            .signType(SignCategory.parse(signProcess.getSignType()).getValue())
                            .build();
                    // The attachment config is fetched once per non-initiator sign process, using
                    // the approval's project and task definition codes.
                    step.setAttachmentConfig(generateAttachmentConfig(approval.getProjectDefCode(), approval.getTaskDefCode()));
                    //-1 跳过,不需要记录活动
                    if (!Objects.equals(-1, signProcess.getState()) &&
                            CollectionUtils.isNotEmpty(signProcess.getWorkitemList())) {
                        List<ApprovalWorkItemDTO> workItemList = new ArrayList<>();
                        signProcess.getWorkitemList().forEach(wi -> {
                            ApprovalWorkItemDTO workItem = ApprovalWorkItemDTO.builder()
                                    .id(0l)
                                    .createTime (wi.getCreateTime())
                                    .closedTime(wi.getClosedTime())
                                    .performerId(wi.getPerformerId())
                                    .performerName(wi.getPerformerId())
                                    .workitemId (wi.getWorkitemId())
                                    .comment(wi.getComment())
                                    .state(wi.getState())
                                    .subState(wi.getSubState())
                                    .agentPerformerId(wi.getAgentPerformerId())
                                    .agentPerformerName(wi.getAgentPerformerId())
                                    .createType(wi.getCreateType())
                                    .performerType(wi.getPerformerType())
                                    .reassign(new JSONArray())
                                    .attachments(wi.getAttachments())
                                    .build();
                            // Same rule as in setApprovalStep: a non-zero createType with a
                            // subState above 10 is shown as COMPLETED.
                            if(!Objects.equals(wi.getCreateType(), 0)
                                    && wi.getSubState() > 10){
                                workItem.setSubState(ActivityWorkitemSubState.COMPLETED.getValue());
                            }
                            //获取用户名称
                            if(nameMap.containsKey(wi.getPerformerId())){
                                workItem.setPerformerName(nameMap.get(wi.getPerformerId()));
                            }else{
                                // On a miss, the performer id already set as the name stays in
                                // place when IAM has no user, and that value is cached for later
                                // work items of this approval.
                                UserDTO userDTO = userService.query(wi.getPerformerId());
                                if(userDTO!=null){
                                    workItem.setPerformerName(userDTO.getName());
                                }
                                nameMap.put(workItem.getPerformerId(),workItem.getPerformerName());
                            }
                            if(StringUtils.isNotBlank(wi.getAgentPerformerId())){
                                if(nameMap.containsKey(wi.getAgentPerformerId())){
                                    workItem.setAgentPerformerName(nameMap.get(wi.getAgentPerformerId()));
                                }else{
                                    UserDTO userDTO = userService.query(wi.getAgentPerformerId());
                                    if(userDTO!=null){
                                        workItem.setAgentPerformerName(userDTO.getName());
                                    }
                                    nameMap.put(workItem.getAgentPerformerId(),workItem.getAgentPerformerName());
                                }
                            }
                            workItemList.add(workItem);
                        });
                        step.setWorkitemList(workItemList);
                    }
                    result.add(step);

                    //检查是否有后加签人员
                    noticeStep = builderSignInformer(signProcess, informer, "noticeAfter");
                    if(noticeStep!=null){
                        //后加签
                        noticeStep.setSignType(82);
                        result.add(noticeStep);
                    }
                }
            }
        });
    }

    /**
     * Flattens PTM project report items into maps: bpmActivityId holds the task id, workitemId the
     * item id and tmActivityId the task definition code, next to bpmActivityName and
     * processSerialNumber. A null or empty paramMap returns an empty list without calling PTM.
     */
    public List<Map> queryApprovalTask(Map<String,Object> paramMap){
        List<Map> result = new ArrayList<>();
        if(MapUtils.isNotEmpty(paramMap)){
            List<PtmProjectReportItemDTO> list = ptmService.queryProjectReport(paramMap);
            if(CollectionUtils.isNotEmpty(list)){
                list.forEach(x -> {
                    Map<String,Object> m = new HashMap<>();
                    m.put("bpmActivityId",x.getTaskId());
                    m.put("bpmActivityName",x.getTaskName());
                    m.put("workitemId",x.getId());
                    m.put("processSerialNumber",x.getProcessSerialNumber());
                    m.put("tmActivityId",x.getTaskDefCode());
                    result.add(m);
                });
            }
        }
        return result;
    }



    /**
     * Reads the closed flag of the backlogs behind the given work item ids. PTM work item records
     * supply backlog ids. When PTM returns no records, the input ids themselves are used as
     * backlog ids. Only ids with a local row appear in the result, so it can be shorter than the
     * input, and an empty input gives an empty list.
     */
    public List<BacklogStateBO> isBacklogClosed(List<Long> workItemIdList) {
        List<BacklogStateBO> result = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(workItemIdList)){
            List<Long> backlogIdList = new ArrayList<>();
            //检查Ptm
            List<PtmWorkItemRecordBO> workItemRecordList = ptmService.getWorkItemRecordByWorkItemIds(workItemIdList);
            if(CollectionUtils.isNotEmpty(workItemRecordList)){
                // Several work items can share a backlog, so backlog ids are de-duplicated before
                // the IN query.
                backlogIdList.addAll(workItemRecordList.stream().map(x -> x.getBacklogId()).distinct().collect(Collectors.toList()));
                for(Long workItemId:workItemIdList){
                    if(workItemRecordList.stream().filter(x-> Objects.equals(x.getId(),workItemId)).count() == 0){
                        backlogIdList.addAll(workItemIdList);
                    }
                }
            }else{
                backlogIdList.addAll(workItemIdList);
            }
            QueryWrapper<PtmBacklog> queryWrapper = new QueryWrapper<>();
            // Only backlog_id and closed are selected, so every other field of the returned
            // PtmBacklog objects is null.
            queryWrapper.in("backlog_id",backlogIdList).select("backlog_id","closed");
            List<PtmBacklog> backlogList = ptmBacklogMapper.selectList(queryWrapper);
            result = backlogList.stream().map(bl -> {
                BacklogStateBO backlogState = new BacklogStateBO();
                backlogState.setId(bl.getBacklogId());
                backlogState.setClosed(bl.getClosed());
                return backlogState;
            }).collect(Collectors.toList());
        }
        return result;
    }

    /**
     * Checks in order. A PTM backlog record marked closed returns true. Otherwise a local row's
     * closed flag decides. Otherwise an existing PTM record's flag decides. Only when neither
     * exists is the id treated as a work item id through the list overload, returning true if any
     * mapped backlog is closed. A null id returns false.
     */
    public boolean isBacklogClosed(Long backlogId) {
        if (Objects.isNull(backlogId)) {
            return false;
        }
        //检查ptm
        PtmBacklogRecordDTO backlogRecord = ptmService.getBacklogRecord(backlogId);
        if (null != backlogRecord && BooleanUtils.isTrue(backlogRecord.getClosed())) {
            return true;
        }

        QueryWrapper<PtmBacklog> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("backlog_id", backlogId).select("backlog_id","closed");
        PtmBacklog backlog = ptmBacklogMapper.selectOne(queryWrapper);
        if (null != backlog) {
            return BooleanUtils.isTrue(backlog.getClosed());
        } else if (null != backlogRecord) {
            // ptm 中未关闭
            return BooleanUtils.isTrue(backlogRecord.getClosed());
        }

        // Example: id 42 has no PTM backlog record and no local row, so it is looked up as work
        // item 42. If that maps to backlog 100 and its row is closed, the result is true.
        List<BacklogStateBO> backlogStateList = this.isBacklogClosed(Lists.newArrayList(backlogId));
        if (CollectionUtils.isEmpty(backlogStateList)) {
            return false;
        }
        return backlogStateList.stream().filter(backlogState -> BooleanUtils.isTrue(backlogState.getClosed())).findFirst().isPresent();
    }


    /**
     * Finds the informer entry whose bpmActivityUid equals the activity's bpmActivityOID and
     * builds a completed step (state 3) listing the users under noticeType. Returns null when the
     * list is empty, nothing matches, the key is missing or the array is empty. Callers set
     * signType afterwards.
     */
    private ApprovalStepDTO builderSignInformer(List<PtmActivitySignInformerDTO> noticeList, BpmTaskApproveActivityDTO approval,String noticeType){
        if(CollectionUtils.isEmpty(noticeList)){
            return null;
        }
        Optional<PtmActivitySignInformerDTO> noticeOptional = noticeList.stream()
                .filter(x -> Objects.equals(x.getBpmActivityUid(),approval.getBpmActivityOID())).findFirst();
        if(noticeOptional.isPresent()){
            PtmActivitySignInformerDTO notice = noticeOptional.get();
            // A blank informer string becomes an empty object, which has no notice keys and so
            // returns null.
            JSONObject informer = JSONObject.fromObject(StringUtils.isBlank(notice.getInformer())? new JSONObject(): notice.getInformer());
            if(informer !=null && informer.containsKey(noticeType)){
                JSONArray noticeArray = JSONArray.fromObject(informer.get(noticeType));
                if(noticeArray==null || noticeArray.isEmpty()){
                    return null;
                }
                ApprovalStepDTO step = ApprovalStepDTO.builder()
                        .id(0l)
                        .bpmActivityId(approval.getActivityId())
                        .bpmActivityName(approval.getActivityName())
                        .state(3)
                        .isReassign(false)
                        .isReexecute(false)
                        .build();
                List<ApprovalWorkItemDTO> workItemList = new ArrayList<>();
                for(Object sn:noticeArray){
                    JSONObject noticeObject = JSONObject.fromObject(sn);
                    // Entries without a non-blank userId are skipped. The step is still returned,
                    // with an empty work item list, even if every entry is skipped.
                    if(!noticeObject.containsKey("userId") || StringUtils.isBlank(noticeObject.getString("userId"))){
                        continue;
                    }
                    ApprovalWorkItemDTO workItem = ApprovalWorkItemDTO.builder()
                            .performerId(noticeObject.getString("userId"))
                            .build();
                    // userName is optional. Without it the work item has only a performer id and
                    // no performer name.
                    if(noticeObject.containsKey("userName") && StringUtils.isNotBlank(noticeObject.getString("userName"))){
                        workItem.setPerformerName(noticeObject.getString("userName"));
                    }
                    if(noticeObject.containsKey("sendTime") && StringUtils.isNotBlank(noticeObject.getString("sendTime"))){
                        workItem.setClosedTime(null);
                    }
                    workItemList.add(workItem);
                }
                step.setWorkitemList(workItemList);
                return step;
            }else{
                return null;
            }
        }
        return null;
    }

    /**
     * Builds the same kind of informer step as the list overload, but from JSON already parsed
     * from the sign process, so no activity matching is needed. A null sign process or informer
     * returns null.
     */
    private ApprovalStepDTO builderSignInformer(PtmBacklogApprovalDTO.SignProcess signProcess, JSONObject informer,String noticeType){
        if(signProcess==null || informer ==null){
            return null;
        }
        if(informer.containsKey(noticeType)){
            JSONArray noticeArray = JSONArray.fromObject(informer.get(noticeType));
            if(noticeArray==null || noticeArray.isEmpty()){
                return null;
            }
            ApprovalStepDTO step = ApprovalStepDTO.builder()
                    .id(0l)
                    .bpmActivityId(signProcess.getActivityId())
                    .bpmActivityName(signProcess.getActivityName())
                    .state(3)
                    .isReassign(false)
                    .isReexecute(false)
                    .build();
            List<ApprovalWorkItemDTO> workItemList = new ArrayList<>();
            for(Object sn:noticeArray){
                JSONObject noticeObject = JSONObject.fromObject(sn);
                if(!noticeObject.containsKey("userId") || StringUtils.isBlank(noticeObject.getString("userId"))){
                    continue;
                }
                ApprovalWorkItemDTO workItem = ApprovalWorkItemDTO.builder()
                        .performerId(noticeObject.getString("userId"))
                        .build();
                if(noticeObject.containsKey("userName") && StringUtils.isNotBlank(noticeObject.getString("userName"))){
                    workItem.setPerformerName(noticeObject.getString("userName"));
                }
                if(noticeObject.containsKey("sendTime") && StringUtils.isNotBlank(noticeObject.getString("sendTime"))){
                    workItem.setClosedTime(null);
                }
                workItemList.add(workItem);
            }
            step.setWorkitemList(workItemList);
            return step;
        }else{
            return null;
        }
    }

    /**
     * Resolves work item ids into BacklogBO entries using PTM work item, project and task records,
     * with three PTM calls whatever the list size. It keeps only work items whose project record
     * has mainProjectId as its project card id and whose task record exists. An empty input or no
     * PTM records returns an empty list.
     */
    public List<BacklogBO> queryWorkItemListByIdAndProcessSerialNumber(String tenantId, Long mainProjectId, List<Long> workItemIdList) {
        List<BacklogBO> result = new ArrayList<>();
        if(CollectionUtils.isEmpty(workItemIdList)){
            return result;
        }
        List<PtmWorkItemRecordBO> workItemRecordList =  ptmService.getWorkItemRecordByWorkItemIds(workItemIdList);
        if(CollectionUtils.isEmpty(workItemRecordList)){
            return result;
        }
        List<PtmProjectRecordBO> projectList = ptmService.getProjectRecordByProjectIdsV2(workItemRecordList.stream().map(x -> x.getProjectId()).collect(Collectors.toList()), false);
        List<PtmTaskRecordBO> taskRecordList = ptmService.getTaskRecordByTaskIds(workItemRecordList.stream().map(x -> x.getTaskId()).collect(Collectors.toList()));
        workItemRecordList.forEach(wi -> {
            // Work items whose project does not belong to mainProjectId are left out. The return
            // inside forEach skips only the current item.
            Optional<PtmProjectRecordBO> project = projectList.stream().filter(x -> Objects.equals(x.getId(), wi.getProjectId())
                    && Objects.equals(x.getProjectCardId(), mainProjectId)).findFirst();
            if(!project.isPresent()){
                return;
            }
            Optional<PtmTaskRecordBO> task = taskRecordList.stream().filter(x->Objects.equals(x.getId(),wi.getTaskId())).findFirst();
            if(!task.isPresent()){
                return;
            }
            // The result joins three records: the backlog and work item ids come from the work
            // item, tmTaskId from the project definition code, and the activity id and name from
            // the task definition.
            BacklogBO backlogBO = BacklogBO.builder()
                    .id(wi.getBacklogId())
                    .workItemId(wi.getId())
                    .tmTaskId(project.get().getProjectDefCode())
                    .tmActivityId(task.get().getTaskDefCode())
                    .tmActivityName(task.get().getTaskDefName())
                    .build();
            result.add(backlogBO);
        });
        return result;
    }

    /**
     * Returns another type-0 backlog on the same work item as backlogId, the first in mapper
     * order. Returns null if backlogId is unknown locally or no other type-0 row exists. Excluding
     * backlogId itself stops a type-0 input from returning itself.
     */
    public PtmBacklog getReplyOriginalBacklog(Long backlogId) {
        PtmBacklog originaalBacklog = null;
        PtmBacklog backlog = ptmBacklogMapper.selectById(backlogId);
        if(backlog!=null){
            List<PtmBacklog> list = ptmBacklogMapper.selectByWorkItemId(backlog.getWorkItemId());
            if(CollectionUtils.isNotEmpty(list)){
                for(PtmBacklog bl:list){
                    if(Objects.equals(bl.getType(),0) && !Objects.equals(bl.getBacklogId(),backlogId)){
                        originaalBacklog = bl;
                        break;
                    }
                }
            }
        }
        return originaalBacklog;
    }

    /**
     * Returns a reduced copy holding only backlogId, performer id, performer name and type from
     * the local row. Delegates to CommonPtmTransformService when there is no local row.
     */
    public PtmBacklog getPtmBacklogPerformerAndType(Long backlogId) {
        PtmBacklog ptmBacklog = ptmBacklogMapper.selectById(backlogId);
        if (null != ptmBacklog) {
            return PtmBacklog.builder()
                    .backlogId(ptmBacklog.getBacklogId())
                    .performerId(ptmBacklog.getPerformerId())
                    .performerName(ptmBacklog.getPerformerName())
                    .type(ptmBacklog.getType())
                    .build();
        }

        return commonPtmTransformService.getPtmBacklogPerformerAndType(backlogId);
    }

    /**
     * Resolves the target tenant and user for the email through BpmActivityService, then asks PTM
     * to add a cross-tenant backlog on the same work item for that user. Throws the
     * CREATE_PERSON_TENANT_FAIL business exception when no tenant and user mapping comes back.
     */
    public void addEmailBacklog(AuthoredUser user, Long backlogId, String email) {
        PtmBacklog backlog = commonPtmTransformService.getBacklogForCard(backlogId);
        String tenantId = null;
        String userId = null;
        String userName = null;
        Map<String,String> tenantAuthUserMap = bpmActivityService.getTargetTenantAndUser(user, email, "");
        if(tenantAuthUserMap!=null && tenantAuthUserMap.size()>0){
            tenantId = tenantAuthUserMap.get("workItemToTenantId");
            userId = tenantAuthUserMap.get("commonTenantUserId");
            // The performer name falls back to the user id when IAM has no such user.
            userName = userId;
            UserDTO userDTO = userService.query(userId);
            if(userDTO!=null){
                userName = userDTO.getName();
            }
            PtmEmailBacklogRequestDTO emailRequest = PtmEmailBacklogRequestDTO.builder()
                    .workItemId(backlog.getWorkItemId())
                    .performerId(userId)
                    .performerName(userName)
                    .tenantId(tenantId)
                    .build();
            ptmService.addCrossTenantBacklog(emailRequest);
        }else{
            throw ErrorCodeEnum.CREATE_PERSON_TENANT_FAIL.getBusinessException();
        }
    }


    /**
     * Gets the PTM project id from the local backlog row. If there is no local row, backlogId is
     * treated as a PTM work item id. Returns that project record's trace id, or null if any step
     * finds nothing.
     */
    public String getTraceIdByBacklogId(Long backlogId) {
        Long ptmProjectId = null;
        PtmBacklog ptmBacklog = ptmBacklogMapper.selectById(backlogId);
        if (ptmBacklog == null) {
            PtmWorkItemRecordBO ptmWorkItemRecord = ptmService.getWorkItemRecord(backlogId);
            if(ptmWorkItemRecord != null){
                ptmProjectId = ptmWorkItemRecord.getProjectId();
            }
        }else{
            ptmProjectId = ptmBacklog.getProjectId();
        }
        if(ptmProjectId!=null){
            PtmProjectRecordBO ptmProjectRecord = ptmService.getProjectRecord(ptmProjectId);
            if(ptmProjectRecord!=null){
                return ptmProjectRecord.getTraceId();
            }
        }
        return null;
    }

    /**
     * For each distinct project card behind the backlog's PTM items, returns a map with the card
     * id and name, the person in charge and their name, and neteaseImAccId when the IM service
     * knows that person. IM users for all distinct persons in charge are fetched in one batch
     * call.
     */
    public List<Map> getPersonInChargesInBacklog(AuthoredUser user, Long backlogId) {
        List<Map> result = new ArrayList<>();
        List<PtmBacklogItemBO> backlogItemList = ptmService.getBacklogByBacklogId(backlogId);
        if(CollectionUtils.isNotEmpty(backlogItemList)){
            List<PtmProjectCardRecordDTO> projectList = ptmService.getProjectCardRecordByProjectCardIds(backlogItemList.stream()
                    .map(x -> x.getProjectCardId()).distinct().collect(Collectors.toList()));
            if(CollectionUtils.isNotEmpty(projectList)){
                List<ImNeteaseUserDTO> imUserList = imService.queryNeteaseUsers(projectList.stream().map(x -> x.getPersonInCharge()).distinct().collect(Collectors.toList()));
                projectList.forEach(p ->{
                    Map m = new HashMap<>();
                    m.put("projectCardId",p.getId());
                    m.put("projectCardName",p.getProjectName());
                    m.put("personInCharge",p.getPersonInCharge());
                    m.put("personInChargeName",p.getPersonInChargeName());
                    Optional<ImNeteaseUserDTO> imUserOptional = imUserList.stream().filter(x -> Objects.equals(x.getUserId(), p.getPersonInCharge())).findFirst();
                    if(imUserOptional.isPresent()){
                        m.put("neteaseImAccId",imUserOptional.get().getAccid());
                    }
                    result.add(m);
                });
            }
        }
        return result;
    }

    /**
     * PTM counts as enabled exactly when its URI is configured and non-blank.
     */
    private boolean enablePTM() {
        return StringUtils.isNotBlank(envProperties.getPtmUri());
    }

    /**
     * Pairs backlogs that share a work item, mapping the type-1 backlog id to the type-0 backlog
     * id. Example: work item 7 with backlogs 100 (type 0) and 101 (type 1) gives {101=100}. A work
     * item with only one of the two types is left out. When several rows share a type, the first
     * one found is used.
     */
    public Map<Long, Long> backlogIdMap(List<Long> ids) {

        Map<Long, Long> map = new HashMap<>();

        List<PtmBacklog> ptmBacklogs = new ArrayList<>();
        // Ids are queried in slices of 1000, so each IN list stays bounded. For example, 2500 ids
        // become three queries of 1000, 1000 and 500.
        int batchSize = 1000;
        int totalElements = ids.size();

        for (int i = 0; i < totalElements; i += batchSize) {
            int fromIndex = i;
            int toIndex = Math.min(i + batchSize, totalElements);
            List<Long> batch = ids.subList(fromIndex, toIndex);
            List<PtmBacklog> subList = ptmBacklogMapper.selectBacklogByTypeAndBacklogId(batch);
            ptmBacklogs.addAll(subList);
        }

        // Every returned row must have a work item id, because Collectors.groupingBy throws on a
        // null key.
        Map<Long, List<PtmBacklog>> mapAssist = ptmBacklogs.stream().collect(Collectors.groupingBy(PtmBacklog::getWorkItemId));

        mapAssist.forEach((key, value) -> {
            Long type0 = null;
            Long type1 = null;

            Optional<PtmBacklog> first = value.stream().filter(e -> e.getType() == 0).findFirst();
            if (first.isPresent()) {
                type0 = first.get().getBacklogId();
            }

            Optional<PtmBacklog> second = value.stream().filter(e -> e.getType() == 1).findFirst();
            if (second.isPresent()) {
                type1 = second.get().getBacklogId();
            }

            if (type1 != null && type0 != null) {
                map.put(type1, type0);
            }

        });

        return map;
    }


}
