/*
 * Reassigns project cards and backlog tasks to a new performer through the PTM service and records
 * each reassignment as a ReassignTrace. Each reassign method first calls the inherited
 * executeActions with the task, the user and the new performer and department, then calls PTM,
 * stores the trace and sends group messages. The overrides executeProject and executeTask build a
 * query from the theme-map assign config and the activity data, and ask the Aglie service for
 * submit actions. Project reassignment writes its trace through the self-injected proxy so that
 * the write runs in a transaction of its own. Trace lists and counts are read back from PTM, not
 * from the local mapper.
 */
package com.drarenor.athena.atmc.reassign.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.service.backlog.BacklogActionCreateService;
import com.drarenor.athena.atmc.common.service.project.CommonProjectHandleService;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.action.SubmitAction;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogReassignRequestDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardReassignRequestDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmRessignTrace;
import com.drarenor.athena.atmc.http.restful.ptm.model.ReassignTrace;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.message.service.ProjectMessageService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.reassign.model.ExecuteActionDTO;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import com.drarenor.athena.atmc.reassign.model.ReassignRequestDTO;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ReassignHandleService extends ReassignHandleParentService {

    private static final Logger log = LoggerFactory.getLogger(ReassignHandleService.class);

    @Autowired
    private ReassignHandleService reassignHandleService;

    @Autowired
    private UserService userService;

    @Autowired
    private BacklogActionCreateService backlogActionCreateService;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private AglieService aglieService;

    @Autowired
    private PtmBacklogTransformService ptmBacklogTransformService;

    @Autowired
    private CommonPtmTransformService commonPtmTransformService;

    @Autowired
    private CommonProjectHandleService commonProjectHandleService;

    @Autowired
    private ProjectMessageService projectMessageService;

    /**
     * Reassigns a project card: rejects a no-op reassignment, runs the edit actions, calls PTM,
     * then stores the trace, deletes the shared project and sends group and work messages, in that
     * order.
     */
    @Override
    public void reassignProject(ReassignRequestDTO data, AuthoredUser user) {
        // Stays null when PTM is disabled, which also skips the same-person check below.
        Task task = null;

        if(ptmTransformService.enablePTM()){
            task = commonPtmTransformService.getTask(data.getId());
        }

        // 如果当前任务卡的责任人和传入的责任人相同就不用进行任何操作
        if(null != task && Objects.equals(task.getPersonInCharge(), data.getNewPerformerId())){
            // Reassigning to the current person in charge is refused with that person's id in the
            // message.
            throw ErrorCodeEnum.REASSIGN_NO_NEED.getBusinessExceptionWithArgs(task.getPersonInCharge());
        }

        // 获取编辑按钮，传入get类型的执行方法
        executeActions(ExecuteActionDTO.builder()
                .executeType(0)
                .task(task)
                .user(user)
                .newPerformerId(data.getNewPerformerId())
                .newDeptId(data.getNewDeptId())
                .build()
        );

        // The new performer's name starts as the id and is replaced below only when the user
        // lookup finds a user.
        ReassignTrace trace = ReassignTrace.builder().id(SnowflakeIdWorker.getInstance().newId())
                .category(ReassignCategory.PROJECT.getValue())
                .sourceId(data.getId())
                .operatorId(user.getUserId())
                .operatorName(user.getUserName())
                .oldPerformerId(task.getPersonInCharge())
                .oldPerformerName(task.getPersonInChargeName())
                .newPerformerId(data.getNewPerformerId())
                .newPerformerName(data.getNewPerformerId())
                .comment(data.getComment())
                .build();

        UserDTO userDTO = userService.query(data.getNewPerformerId());
        if(userDTO != null){
            trace.setNewPerformerName(userDTO.getName());
        }

        PtmProjectCardReassignRequestDTO requestDTO = PtmProjectCardReassignRequestDTO.builder()
                .projectCardId(data.getId())
                .newPersonInCharge(trace.getNewPerformerId())
                .newPersonInChargeName(trace.getNewPerformerName())
                .comment(data.getComment())
                .build();

        // Any PTM failure is turned into REASSIGN_FAIL_INVOKE_PTM, the cause is dropped, and no
        // trace is stored because the steps below never run.
        try {
            ptmService.reassignProjectCard(requestDTO);
        } catch (Exception e){
            throw ErrorCodeEnum.REASSIGN_FAIL_INVOKE_PTM.getBusinessException();
        }

        // Runs through the proxy, so the trace insert and the shared-project delete commit in a
        // new transaction, apart from any caller transaction.
        reassignHandleService.postHandleReassignProject(user, trace, data);

        sendProjectGroupMq(user, task, trace);

        // 新增项目工作消息
        try {
            // A failing work message is only logged, so the reassignment stays done even when this
            // step fails.
            projectMessageService.sendProjectMessage(user , trace , task, 1);
        }catch (Exception e){
            log.error("项目卡转派发送工作提醒失败:{}",task.getId());
        }
    }

    /**
     * REQUIRES_NEW suspends any running transaction and opens a fresh one; rollbackFor Exception
     * makes checked exceptions roll it back too. Only takes effect when called through the proxy
     * field.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    public void postHandleReassignProject(AuthoredUser user, ReassignTrace reassignTrace, ReassignRequestDTO data) {

        reassignTraceMapper.insert(reassignTrace);

        // Deletes the shared-project entry for the new performer in the operator's tenant.
        deleteSharedProject(data.getId(), data.getNewPerformerId(), user.getTenantId());
    }

    /**
     * Reassigns a backlog item: resolves its workitem, task and activity, runs the edit actions,
     * calls PTM, then inserts the trace and sends the group message.
     */
    @Override
    public void reassignTask(ReassignRequestDTO data, AuthoredUser user) {

        BpmActivity activity = null;
        Task task = null;

        // The workitem is required; without it the backlog id is reported in a BusinessException
        // and nothing else runs.
        BpmActivityWorkitem workitem = ptmTransformService.translateWorkitemByBacklogId(data.getId());

        if(workitem != null){
            task = ptmBacklogTransformService.translateProjectCardByBacklogId(data.getId());
            activity = ptmTransformService.getBpmActivityByBacklogId(data.getId());
        }else{
            throw BusinessException.create("workitem为空,backlogId："+data.getId());
        }

        // 获取编辑按钮
        UserDTO userDTO = userService.query(data.getNewPerformerId());
        // executeType 1 here and 0 in reassignProject; the backlog id and workitem are passed only
        // on this path.
        executeActions(ExecuteActionDTO.builder()
                .executeType(1)
                .activity(activity)
                .workitem(workitem)
                .user(user)
                .task(task)
                .backlogId(data.getId())
                .newPerformerId(data.getNewPerformerId())
                .newDeptId(data.getNewDeptId())
                .build()
        );

        // 调用PTM转派接口
        PtmBacklogReassignRequestDTO requestDTO = PtmBacklogReassignRequestDTO.builder()
                .backlogId(data.getId())
                .newPerformerId(data.getNewPerformerId())
                .newPerformerName(data.getNewPerformerId())
                .comment(data.getComment())
                .build();
        // Same fallback as for projects: the name is the performer id unless the lookup returns a
        // user.
        if(userDTO != null){
            requestDTO.setNewPerformerName(userDTO.getName());
        }

        // A PTM failure ends the method before the trace insert, so no local record exists for a
        // failed reassignment.
        try {
            ptmTransformService.reassignBacklog(requestDTO);
        } catch (Exception e){
            throw ErrorCodeEnum.REASSIGN_FAIL_INVOKE_PTM.getBusinessException();
        }

        //插入转派记录
        ReassignTrace trace = ReassignTrace.builder().id(SnowflakeIdWorker.getInstance().newId())
                .category(ReassignCategory.TASK.getValue())
                .sourceId(data.getId())
                .operatorId(user.getUserId())
                .operatorName(user.getUserName())
                .oldPerformerId(workitem.getPerformerId())
                .oldPerformerName(workitem.getPerformerName())
                .newPerformerId(data.getNewPerformerId())
                .newPerformerName(data.getNewPerformerId())
                .comment(data.getComment())
                .build();

        if(userDTO != null){
            trace.setNewPerformerName(userDTO.getName());
        }
        // Inserted in the caller's transaction, not in a REQUIRES_NEW one as on the project path;
        // the old performer comes from the workitem.
        reassignTraceMapper.insert(trace);

        // 新增/删除项目成员
        try {
            // Group message failures are logged at warn level and do not undo the reassignment.
            sendBacklogGroupMq(user, activity, trace);
        }catch (Exception e){
            log.warn("addBpmActivityTeamMember error" + e.getMessage());
        }
    }

    /**
     * Builds the trace list from PTM only; the list is empty when PTM says the id was never
     * reassigned or returns no traces.
     */
    public List<ReassignTrace> getReassignList(ReassignCategory category, Long id) {

        List<ReassignTrace> ressignList = new ArrayList<>();

        // 调用ptm接口，判断是否转派过
        Boolean reassignOrNot = ptmService.reassignOrNot(id);
        // isTrue treats a null answer from PTM as false.
        if(BooleanUtils.isTrue(reassignOrNot)){
            List<PtmRessignTrace> ressignTraces = ptmService.getReassignTrace(id);
            if(CollectionUtils.isEmpty(ressignTraces)){
                log.info("[ReassignHandleService-getReassignList]，从ptm获取转派记录为空，id为：{}", id);
                return ressignList;
            }

            for (PtmRessignTrace ptmRessignTrace : ressignTraces) {
                // Maps PTM's from/to performer fields onto old/new performer; no id is set on
                // these traces.
                ReassignTrace reassignTrace = ReassignTrace.builder().category(ptmRessignTrace.getCategory())
                        .sourceId(ptmRessignTrace.getSourceId())
                        .operatorId(ptmRessignTrace.getOperatorId())
                        .operatorName(ptmRessignTrace.getOperatorName())
                        .oldPerformerId(ptmRessignTrace.getFromPerformerId())
                        .oldPerformerName(ptmRessignTrace.getFromPerformerName())
                        .newPerformerId(ptmRessignTrace.getToPerformerId())
                        .newPerformerName(ptmRessignTrace.getToPerformerName())
                        .comment(ptmRessignTrace.getComment())
                        .build();
                // Both dates take the PTM reassign date, so create and modify dates always match
                // in the result.
                reassignTrace.setModifyDate(ptmRessignTrace.getReassignDate());
                reassignTrace.setCreateDate(ptmRessignTrace.getReassignDate());
                ressignList.add(reassignTrace);

            }
        }

        return ressignList;

    }

    /**
     * Counts PTM traces, but only for the TASK category; any other category returns 0 without
     * calling PTM.
     */
    public Integer getReassignSize(ReassignCategory category, Long id) {

        Integer ressignTraceCount = 0;
        if(!ReassignCategory.TASK.equals(category)){
            return ressignTraceCount;
        }

        // 调用ptm接口，判断是否转派过
        Boolean reassignOrNot = ptmService.reassignOrNot(id);
        if(BooleanUtils.isTrue(reassignOrNot)){
            List<PtmRessignTrace> ressignTraces = ptmService.getReassignTrace(id);
            if(CollectionUtils.isEmpty(ressignTraces)){
                log.info("[ReassignHandleService-getReassignList]，从ptm获取转派记录为空，id为：{}", id);
                return ressignTraceCount;
            }

            // For example, three traces from PTM give 3; a null or empty list gives 0.
            ressignTraceCount = ressignTraces.size();

        }

        return ressignTraceCount;

    }

    /**
     * Looks up the task definition by the task's tmTaskId and, when it has a valid assign config,
     * asks Aglie for project reassign actions; otherwise returns an empty list. Needs a non-null
     * task in the DTO.
     */
    @Override
    public List<SubmitAction> executeProject(ExecuteActionDTO executeActionDTO) {

        List<SubmitAction> actionList = Lists.newArrayList();
        TmTaskDefineResponseDTO tmTaskDefineResponseDTO = themeMapService.getTask(
                executeActionDTO.getTask().getTmTaskId());
        if (null != tmTaskDefineResponseDTO
                && isValidAssignAction(tmTaskDefineResponseDTO.getAssignConfig())) {
            // The query carries two keys, "action" from the assign config and "activityData".
            Map queryAction = new HashMap();
            queryAction.put("action", tmTaskDefineResponseDTO.getAssignConfig().getAction());
            Map activityData = commonProjectHandleService.getActivityData(executeActionDTO.getTask());
            queryAction.put("activityData", activityData);
            // activityData is already in the query map, so values setSystemVariable writes into it
            // reach Aglie; for projects the old person in charge goes in the last argument and the
            // third is null.
            setSystemVariable(activityData,
                    executeActionDTO.getNewPerformerId(),
                    executeActionDTO.getNewDeptId(),
                    null,
                    executeActionDTO.getTask().getPersonInCharge()
            );
            actionList = aglieService.generateProjectReassignAction(queryAction);
        }

        return actionList;
    }

    /**
     * Gets the task-card activity config for the task's tmTaskId and the activity's id, and when
     * the assign config is valid asks Aglie for task reassign actions. Needs task, activity and
     * workitem set in the DTO.
     */
    @Override
    public List<SubmitAction> executeTask(ExecuteActionDTO executeActionDTO) {
        List<SubmitAction> actionList = Lists.newArrayList();
        TmActivityResponseDTO tmActivityResponseDTO = themeMapService.getActivityAction(
                executeActionDTO.getTask().getTmTaskId(),
                executeActionDTO.getActivity().getActivityId(),
                TmPageName.TASK_CARD_NAME.getValue());
        if (null != tmActivityResponseDTO
                && isValidAssignAction(tmActivityResponseDTO.getAssignConfig())) {
            Map queryAction = new HashMap();
            queryAction.put("action", tmActivityResponseDTO.getAssignConfig().getAction());
            // The activity data here comes from the backlog's edit actions for the user, not from
            // the project handler used for project cards.
            Map activityData = backlogActionCreateService.getEditActions(
                    executeActionDTO.getUser(),
                    executeActionDTO.getBacklogId(),
                    null);
            queryAction.put("activityData", activityData);
            // Mirror of the project case: the workitem's current performer goes in the third
            // argument and the last one is null.
            setSystemVariable(activityData, executeActionDTO.getNewPerformerId(),
                    executeActionDTO.getNewDeptId(),
                    executeActionDTO.getWorkitem().getPerformerId(),
                    null
            );
            actionList = aglieService.generateTaskReassignAction(queryAction);
        }
        return actionList;
    }
}
