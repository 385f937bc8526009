/*
 * Reassigns project cards and tasks to a new performer, records each reassignment as a trace, and
 * reports trace history. Each public reassign method first decides whether the record is local
 * (Task or BpmActivityWorkitem rows) or belongs to PTM, by falling back to the PTM transform
 * services when the local lookup misses. Local records are updated with MyBatis-Plus update
 * wrappers and through task engine or BPM calls. PTM records are handed to ptmService instead.
 * After the change a trace row is inserted, a group message is sent, and executeActions builds and
 * runs any assign actions configured in the theme map. getReassignList and getReassignSize read
 * history from the local trace table or, for tasks without a local workitem, from PTM.
 */
package com.drarenor.athena.atmc.reassign.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmProcessMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.service.backlog.BpmBacklogActionCreateService;
import com.drarenor.athena.atmc.common.service.project.BpmCommonProjectHandleService;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.core.meta.enums.BpmEngineCategoryEnum;
import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskCategoryEnum;
import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskPatternEnum;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.action.SubmitAction;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.bpm.BpmService;
import com.drarenor.athena.atmc.http.restful.bpm.TaskEngineService;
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
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.reassign.model.ExecuteActionDTO;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import com.drarenor.athena.atmc.reassign.model.ReassignRequestDTO;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that fills in the project and task hooks of ReassignHandleParentService. The
 * trace mapper, ptmService, workitem mapper, theme map service and the message and action helpers
 * it calls are inherited from that parent.
 */
@Service
public class BpmReassignHandleService extends ReassignHandleParentService {

    private static final Logger log = LoggerFactory.getLogger(BpmReassignHandleService.class);

    @Autowired
    TaskMapper taskMapper;

    @Autowired
    private UserService userService;

    /**
     * Handles reassignment of plain (non-group, non-task-engine) workitems, and supplies the task
     * edit data used when building task actions.
     */
    @Autowired
    private BpmBacklogActionCreateService bpmBacklogActionCreateService;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    /**
     * Task engine client, used only for activities or processes whose engine type is TaskEngine.
     */
    @Autowired
    private TaskEngineService taskEngineService;

    @Autowired
    private ActivityDefineMapper activityDefineMapper;

    /**
     * Used only to push the new performer for the members of a group workitem.
     */
    @Autowired
    private BpmService bpmService;

    /**
     * Reports whether PTM is enabled and translates PTM backlog ids into the workitem and activity
     * shapes the task path works with.
     */
    @Autowired
    PtmTransformService ptmTransformService;

    /**
     * Turns a configured assign action plus activity data into the submit actions that are then
     * executed.
     */
    @Autowired
    private AglieService aglieService;

    @Autowired
    private PtmBacklogTransformService ptmBacklogTransformService;

    @Autowired
    private BpmProcessMapper bpmProcessMapper;

    /**
     * Holds steps whose JSON workitem_list is rewritten when a group workitem is reassigned.
     */
    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    @Autowired
    private CommonPtmTransformService commonPtmTransformService;

    /**
     * Supplies a card's activity data when project reassign actions are generated.
     */
    @Autowired
    private BpmCommonProjectHandleService bpmCommonProjectHandleService;

    /**
     * Reassigns a project card. The id is looked up first as a local Task. Only when that lookup
     * misses and PTM is enabled is it read as a PTM card, which sets isPtm and sends the change
     * through PTM below.
     */
    @Override
    public void reassignProject(ReassignRequestDTO data , AuthoredUser user){
        Task task = taskMapper.selectById(data.getId());
        boolean isPtm = false;
        if(task == null && ptmTransformService.enablePTM()){
            task = commonPtmTransformService.getTask(data.getId());
            isPtm = true;
        }
        // The same-person check runs only when a card was found. Objects.equals makes it reject
        // the request with REASSIGN_NO_NEED before anything is written.
        if(null != task && Objects.equals(task.getPersonInCharge(), data.getNewPerformerId())){
            throw ErrorCodeEnum.REASSIGN_NO_NEED.getBusinessExceptionWithArgs(new Object[]{task.getPersonInCharge()});
        }
        // The trace starts with the new performer id in the name field as well as the id field.
        // The user lookup below replaces the name when it finds the user.
        ReassignTrace trace = ReassignTrace.builder().id(SnowflakeIdWorker.getInstance().newId())
                .category(ReassignCategory.PROJECT.getValue()).sourceId(data.getId())
                .operatorId(user.getUserId()).operatorName(user.getUserName())
                .oldPerformerId(task.getPersonInCharge()).oldPerformerName(task.getPersonInChargeName())
                .newPerformerId(data.getNewPerformerId()).newPerformerName(data.getNewPerformerId())
                .comment(data.getComment()).build();
        // When the directory has no such user, the trace keeps the id as the new performer's name.
        UserDTO userDTO = userService.query(data.getNewPerformerId());
        if(userDTO != null) {
            trace.setNewPerformerName(userDTO.getName());
        }
        //持久化转派记录
        reassignTraceMapper.insert(trace);

        //PTM卡片，由PTM转派
        if (isPtm) {
            // PTM cards are changed only through PTM. No local task or process rows are touched on
            // this branch.
            PtmProjectCardReassignRequestDTO requestDTO = PtmProjectCardReassignRequestDTO.builder()
                    .projectCardId(data.getId())
                    .newPersonInCharge(trace.getNewPerformerId())
                    .newPersonInChargeName(trace.getNewPerformerName())
                    .comment(data.getComment()).build();
            ptmService.reassignProjectCard(requestDTO);
        } else {
            //自建卡片，直接修改各负责人
            //更新被转派人
            UpdateWrapper<Task> updateWrapper = new UpdateWrapper<>();
            // Updates the card row and every task whose main_task_id points to it, so child tasks
            // move to the new person in charge with their parent. The null entity means only the
            // set clauses are written.
            updateWrapper.eq("id", data.getId()).or().eq("main_task_id", data.getId())
                    .set("person_in_charge", trace.getNewPerformerId())
                    .set("person_in_charge_name", trace.getNewPerformerName())
                    .set("modify_date", LocalDateTime.now());
            taskMapper.update(null, updateWrapper);
            // Only the first process's engine type is checked. When it is TaskEngine, the serial
            // numbers of all listed processes go to the engine in one batch call. Otherwise the
            // engine is not called.
            List<BpmProcess> processList = bpmProcessMapper.selectByTaskId(data.getId());
            if (CollectionUtils.isNotEmpty(processList)) {
                BpmProcess firstProcess = processList.get(0);
                if (Objects.equals(BpmEngineCategoryEnum.TaskEngine.getValue(), firstProcess.getEngineType())) {
                    List<String> processSerialNumberList = processList.stream().map(x -> x.getProcessSerialNumber()).collect(Collectors.toList());
                    taskEngineService.batchChangePersonInCharge(trace.getNewPerformerId(), trace.getNewPerformerName(), processSerialNumberList);
                }
            }
        }

        //发送团队mq
        sendProjectGroupMq(user, task, trace);

        //通知应用操作
        executeActions(ExecuteActionDTO.builder().executeType(0).task(task).user(user).newPerformerId(data.getNewPerformerId()).newDeptId(data.getNewDeptId()).build());

        //删除卡片分享记录
        deleteSharedProject(data.getId(),data.getNewPerformerId(),user.getTenantId());
    }

    /**
     * Reassigns a task identified by backlog id. A local BpmActivityWorkitem row takes precedence.
     * Otherwise PTM translates the id into a workitem, a card and an activity, and isPtm becomes
     * true only when that translation returns a workitem.
     */
    @Override
    public void reassignTask(ReassignRequestDTO data, AuthoredUser user) {
        boolean isPtm = false;
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(data.getId());
        BpmActivity activity = null;
        Task task = null;
        if(workitem == null) {
            workitem = ptmTransformService.translateWorkitemByBacklogId(data.getId());
            if (workitem != null){
                task = ptmBacklogTransformService.translateProjectCardByBacklogId(data.getId());
                activity = ptmTransformService.getBpmActivityByBacklogId(data.getId());
            }
            isPtm = (workitem != null);
        }

        // The user is looked up once. The result is reused for the PTM request name and for the
        // trace name.
        UserDTO userDTO = userService.query(data.getNewPerformerId());
        if(!isPtm){
            // Local branch: the card and the activity are loaded from the workitem's id, then the
            // private overload performs the engine-specific reassignment.
            task = taskMapper.selectPartialByWorkitemSqlId(workitem.getId());
            activity = bpmActivityMapper.selectByWorkItemId(workitem.getId());
            reassignTask(workitem, activity, data.getNewPerformerId(), data.getComment(), user);
        } else {
            // PTM branch: PTM performs the reassignment itself. The performer name falls back to
            // the id unless the user lookup found a name.
            PtmBacklogReassignRequestDTO requestDTO = PtmBacklogReassignRequestDTO.builder().backlogId(data.getId())
                    .newPerformerId(data.getNewPerformerId()).newPerformerName(data.getNewPerformerId())
                    .comment(data.getComment()).build();
            if(userDTO != null){
                requestDTO.setNewPerformerName(userDTO.getName());
            }
            ptmService.reassignBacklog(requestDTO);
        }

        // The old performer is read from the workitem object that was loaded at the start of this
        // method.
        ReassignTrace trace = ReassignTrace.builder().id(SnowflakeIdWorker.getInstance().newId())
                .category(ReassignCategory.TASK.getValue()).sourceId(data.getId())
                .operatorId(user.getUserId()).operatorName(user.getUserName())
                .oldPerformerId(workitem.getPerformerId()).oldPerformerName(workitem.getPerformerName())
                .newPerformerId(data.getNewPerformerId()).newPerformerName(data.getNewPerformerId())
                .comment(data.getComment()).build();
        if(userDTO != null) {
            trace.setNewPerformerName(userDTO.getName());
        }
        //持久化转派记录
        reassignTraceMapper.insert(trace);

        //修改工作项转派节点
        if (!isPtm && !Objects.equals(activity.getEngineType(), BpmEngineCategoryEnum.TaskEngine.getValue())
                && bpmActivityWorkitemMapper.selectChildCount(workitem.getId()) == 0) {
            // Reached only for a local, non-task-engine workitem that has no child rows. Its
            // action_id is set to athena_bpm_reassign, while group workitems and task-engine
            // workitems keep their action_id.
            UpdateWrapper<BpmActivityWorkitem> updateWrapper = new UpdateWrapper<>();
            updateWrapper.eq("id", workitem.getId())
                    .set("action_id", "athena_bpm_reassign")
                    .set("row_moidfy_time", LocalDateTime.now());
            bpmActivityWorkitemMapper.update(null,updateWrapper);
        }

        //发送group mq
        try {
            // A failure while sending the group message is only logged as a warning. It does not
            // stop the action notification that follows.
            sendBacklogGroupMq(user, activity, trace);
        }catch (Exception e){
            log.warn("addBpmActivityTeamMember error"+e.getMessage());
        }

        //通知应用操作
        executeActions(ExecuteActionDTO.builder().executeType(1).activity(activity).workitem(workitem).user(user)
                .task(task).backlogId(data.getId()).newPerformerId(data.getNewPerformerId()).newDeptId(data.getNewDeptId()).build());
    }

    /**
     * 按工作项主键转派
     * @param workitemSqlId
     * @param newPerformerId
     * @param comment
     * @param user
     */
    public void reassignTask(Long workitemSqlId, String newPerformerId, String comment, AuthoredUser user) {
        // Loads the workitem by primary key, then its activity, and runs the same engine-specific
        // reassignment as the local task branch. Unlike the request-based method, it writes no
        // trace, sends no message and runs no actions.
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(workitemSqlId);
        BpmActivity activity = bpmActivityMapper.selectByWorkItemId(workitem.getId());
        reassignTask(workitem, activity, newPerformerId, comment, user);
    }

    /**
     * 转派任务
     * @param workitem
     * @param activity
     * @param newPerformerId
     * @param comment
     * @param user
     */
    private void reassignTask(BpmActivityWorkitem workitem,BpmActivity activity,String newPerformerId, String comment, AuthoredUser user){

        //类型为11的工作项只修改执行人
        if (Objects.equals(workitem.getType(),Integer.valueOf(11))) {
            // Because of the early return, type 11 workitems skip the task engine, group and
            // backlog handling entirely. The name falls back to the id when the user is not found.
            UserDTO userDTO = userService.query(newPerformerId);
            String newPerformerName = newPerformerId;
            if(userDTO != null) {
                newPerformerName = userDTO.getName();
            }
            UpdateWrapper<BpmActivityWorkitem> updateWrapper = new UpdateWrapper<>();
            updateWrapper.eq("id", workitem.getId()).set("performer_id", newPerformerId).set("performer_name",newPerformerName)
                    .set("row_moidfy_time",LocalDateTime.now());
            bpmActivityWorkitemMapper.update(null,updateWrapper);
            return;
        }

        // Task-engine activities choose the engine call from the activity definition. A
        // BUSINESS-pattern APPROVAL task goes to reassignApproveTask, and any other pattern or
        // category goes to reassignManualTask. Both calls pass the engine workitem id, the current
        // performer, the new performer and the comment.
        if (Objects.equals(activity.getEngineType(), BpmEngineCategoryEnum.TaskEngine.getValue())) {

            ActivityDefine activityDefine = activityDefineMapper.getPartialByBpmActivitySqlId(activity.getId());
            if (Objects.equals(activityDefine.getTmPattern(), TmTaskPatternEnum.BUSINESS.getValue()) &&
                    Objects.equals(activityDefine.getTmCategory(), TmTaskCategoryEnum.APPROVAL.getValue())){
                taskEngineService.reassignApproveTask(workitem.getWorkitemId(),workitem.getPerformerId(),newPerformerId,comment);
            } else {
                taskEngineService.reassignManualTask(workitem.getWorkitemId(),workitem.getPerformerId(),newPerformerId,comment);
            }

        }else if(bpmActivityWorkitemMapper.selectChildCount(workitem.getId()) > 0){
            //处理组任务转派
            reassignGroupWorkitem(workitem.getId(), newPerformerId);
        }
        else {
            // Non-engine workitems with no children are handed to the backlog action service
            // together with the comment and the operator.
            bpmBacklogActionCreateService.reassignTask(workitem, newPerformerId, comment, user);
        }
    }

    /**
     * 转派组任务
     * @param groupId
     * @param newPerformerId
     */
    private void reassignGroupWorkitem(Long groupId, String newPerformerId) {

        // The name falls back to the id when the user directory has no entry for it.
        UserDTO userDTO = userService.query(newPerformerId);
        String newPerformerName = newPerformerId;
        if (userDTO != null) {
            newPerformerName = userDTO.getName();
        }
        UpdateWrapper<BpmActivityWorkitem> updateWrapper = new UpdateWrapper<>();
        // One update sets the performer on the group row (matched by id) and on every member row
        // (matched by group_id).
        updateWrapper.eq("id", groupId).or().eq("group_id", groupId).set("performer_id", newPerformerId).set("performer_name", newPerformerName)
                .set("row_moidfy_time", LocalDateTime.now());
        bpmActivityWorkitemMapper.update(null, updateWrapper);

        updateWrapper = new UpdateWrapper<>();
        // This second update touches only the group row itself: it resets read_count to 0 and sets
        // approval_state to reassign.
        updateWrapper.eq("id", groupId).set("read_count", 0).set("approval_state", "reassign");
        bpmActivityWorkitemMapper.update(null, updateWrapper);

        QueryWrapper<BpmActivityWorkitem> queryWrapper = new QueryWrapper<>();
        // Reads only the engine workitem id and step id of each member. These drive both the BPM
        // call and the step rewrite below.
        queryWrapper.select("workitem_id", "activity_step_id").eq("group_id", groupId);
        List<BpmActivityWorkitem> workitemList = bpmActivityWorkitemMapper.selectList(queryWrapper);
        //请求bpm来转派组任务
        if (CollectionUtils.isNotEmpty(workitemList)){
            // Builds {performerIds: [{performerId, workitemId}, ...]} with one entry per member,
            // all pointing to the same new performer, and sends them in one BPM call. If BPM
            // reports failure, updatePerformer throws before any step row is rewritten.
            List<Map> performers = new ArrayList<>();
            for(BpmActivityWorkitem workitem: workitemList){
                Map map = new HashMap();
                map.put("performerId",newPerformerId);
                map.put("workitemId",workitem.getWorkitemId());
                performers.add(map);
            }
            Map para = new HashMap();
            para.put("performerIds",performers);
            updatePerformer(para);
        }

        //修改活动步骤的workitem
        if (CollectionUtils.isNotEmpty(workitemList)){
            // Loads only the steps that contain a member, selecting just id and the JSON
            // workitem_list.
            QueryWrapper<BpmActivityStep> stepQueryWrapper = new QueryWrapper<>();
            stepQueryWrapper
                    .select("id", "workitem_list")
                    .in("id", workitemList.stream().map(x -> x.getActivityStepId()).collect(Collectors.toList()));
            List<BpmActivityStep> stepList = bpmActivityStepMapper.selectList(stepQueryWrapper);
            if (CollectionUtils.isNotEmpty(stepList)){
                for (BpmActivityStep step : stepList) {
                    if (CollectionUtils.isNotEmpty(step.getWorkitemList())) {
                        // Every entry in a step whose workitemId matches a group member is
                        // changed, so a step holding several members gets all of them updated.
                        for (Object wi : step.getWorkitemList()) {
                            // Each entry is cast to JSONObject and edited in place. That is why
                            // the serialized step.getWorkitemList() written below carries the new
                            // performerId.
                            JSONObject wiJson = (JSONObject)wi;
                            // An entry matches when its workitemId equals a member's workitemId
                            // under Objects.equals. Entries of non-member workitems in the same
                            // step keep their performer.
                            Optional<BpmActivityWorkitem> existWiOption = workitemList.stream()
                                    .filter(x -> Objects.equals(x.getWorkitemId(), wiJson.get("workitemId")))
                                    .findFirst();
                            if (existWiOption.isPresent()) {
                                wiJson.put("performerId", newPerformerId);
                                UpdateWrapper<BpmActivityStep> stepUpdateWrapper = new UpdateWrapper<>();
                                // The whole list is rewritten each time an entry matches. For
                                // example, a step with two matching entries is written twice, and
                                // the second write holds both changes.
                                stepUpdateWrapper.eq("id", step.getId()).set("workitem_list", step.getWorkitemList().toString());
                                bpmActivityStepMapper.update(null, stepUpdateWrapper);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Throws BPM_UPDATE_WORKITEMS_FAIL only when the response carries a success value whose string
     * form is not "true" (Boolean.valueOf ignores case). A null result, a null response map or a
     * missing success key all pass without error.
     */
    private void updatePerformer(Map param) {
        BaseResultDTO<Map> updatePerformerResp = bpmService.updatePerformer(param);
        if (null != updatePerformerResp && null != updatePerformerResp.getResponse()) {
            Map response = updatePerformerResp.getResponse();
            if (null != response && null != response.get("success") && !Boolean.valueOf(response.get("success").toString())) {
                String errorMessage = String.valueOf(response.get("message"));
                throw ErrorCodeEnum.BPM_UPDATE_WORKITEMS_FAIL.getBusinessException();
            }
        }
    }

    /**
     * For a TASK id with no local workitem row, history comes from PTM, and only if PTM says the
     * id was reassigned. In every other case, including all non-TASK categories, it is read from
     * the local trace table.
     */
    public List<ReassignTrace> getReassignList(ReassignCategory category, Long id){
        List<ReassignTrace> ressignList = new ArrayList<>();
        QueryWrapper wrapper = new QueryWrapper();
        wrapper.eq("id", id);
//      从bpm_activity_workitem查询过程卡片或转派任务是否存在，不存在则为ptm待办
        if ( ReassignCategory.TASK.equals(category) &&
                bpmActivityWorkitemMapper.selectCount(wrapper)==0){
            // A null or false answer from reassignOrNot leaves the list empty, as does an empty
            // PTM trace list.
            Boolean reassignOrNot = ptmService.reassignOrNot(id);
            if(BooleanUtils.isTrue(reassignOrNot)){
//            从ptm获取转派记录
                List<PtmRessignTrace> ressignTraces = ptmService.getReassignTrace(id);
                if(CollectionUtils.isEmpty(ressignTraces)) {
                    log.info("[ReassignHandleService-getReassignList]，从ptm获取转派记录为空，id为：{}",id);
                    return ressignList;
                } else {
                    for(PtmRessignTrace ptmRessignTrace : ressignTraces){
                        // PTM's from and to performers map onto old and new. The single
                        // reassignDate fills both the create and the modify date, and no trace id
                        // is set.
                        ReassignTrace reassignTrace = ReassignTrace.builder()
                                .category(ptmRessignTrace.getCategory())
                                .sourceId(ptmRessignTrace.getSourceId())
                                .operatorId(ptmRessignTrace.getOperatorId())
                                .operatorName(ptmRessignTrace.getOperatorName())
                                .oldPerformerId(ptmRessignTrace.getFromPerformerId())
                                .oldPerformerName(ptmRessignTrace.getFromPerformerName())
                                .newPerformerId(ptmRessignTrace.getToPerformerId())
                                .newPerformerName(ptmRessignTrace.getToPerformerName())
                                .comment(ptmRessignTrace.getComment())
                                .build();
                        reassignTrace.setModifyDate(ptmRessignTrace.getReassignDate());
                        reassignTrace.setCreateDate(ptmRessignTrace.getReassignDate());
                        ressignList.add(reassignTrace);
                    }
                }
            }
        } else {
            // Local traces are filtered by category value and source_id, newest create_date first.
            QueryWrapper<ReassignTrace> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("category",category.getValue()).eq("source_id", id).orderByDesc("create_date");
            ressignList = reassignTraceMapper.selectList(queryWrapper);
        }
        return ressignList;
    }

    /**
     * Uses the same source choice as getReassignList but returns a count. It is 0 when PTM reports
     * no reassignment or returns no traces, the PTM list size when traces exist, and the local
     * selectCount otherwise.
     */
    public Integer getReassignSize(ReassignCategory category, Long id){
        Integer ressignTraceCount = 0;
        QueryWrapper wrapper = new QueryWrapper();
        wrapper.eq("id", id);
//      从bpm_activity_workitem查询过程卡片或转派任务是否存在，不存在则为ptm待办
        if ( ReassignCategory.TASK.equals(category) &&
                bpmActivityWorkitemMapper.selectCount(wrapper)==0){
            Boolean reassignOrNot = ptmService.reassignOrNot(id);
            if(BooleanUtils.isTrue(reassignOrNot)){
//            从ptm获取转派记录
                List<PtmRessignTrace> ressignTraces = ptmService.getReassignTrace(id);
                if(CollectionUtils.isEmpty(ressignTraces)) {
                    log.info("[ReassignHandleService-getReassignList]，从ptm获取转派记录为空，id为：{}",id);
                } else {
                    ressignTraceCount =  ressignTraces.size();
                }
            }
        } else {
            QueryWrapper<ReassignTrace> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("category",category.getValue()).eq("source_id", id).orderByDesc("create_date");
            ressignTraceCount = reassignTraceMapper.selectCount(queryWrapper);
        }
        return ressignTraceCount;
    }

    /**
     * Type 0 builds project actions and types 1 and 2 build task actions. Any other type executes
     * an empty list. Exceptions from building or executing are logged with the backlog id and are
     * not rethrown, so they never fail the reassignment that called this.
     */
    @Override
    public void executeActions(ExecuteActionDTO executeActionDTO){
        List<SubmitAction> actionList = Lists.newArrayList();
        try {
            switch (executeActionDTO.getExecuteType()) {
                case 0:
                    actionList = executeProject(executeActionDTO);
                    break;
                case 1:
                case 2:
                    actionList = executeTask(executeActionDTO);
                    break;
                default:
                    break;
            }
            executeReassignActions(actionList);
        }catch (Exception e){
            log.warn("{},通知应用操作失败:{}",executeActionDTO.getBacklogId(),e.getMessage());
        }
    }

    /**
     * Looks up the card's theme-map task definition. Actions are generated only when that
     * definition exists and its assign config is valid; otherwise the empty list is returned.
     */
    @Override
    public List<SubmitAction> executeProject(ExecuteActionDTO executeActionDTO) {
        List<SubmitAction> actionList = Lists.newArrayList();
        TmTaskDefineResponseDTO tmTaskDefineResponseDTO = themeMapService.getTask(executeActionDTO.getTask().getTmTaskId());
        if(null != tmTaskDefineResponseDTO && isValidAssignAction(tmTaskDefineResponseDTO.getAssignConfig())){
            Map queryAction = new HashMap<>();
            queryAction.put("action",tmTaskDefineResponseDTO.getAssignConfig().getAction());
            Map activityData = bpmCommonProjectHandleService.getActivityData(executeActionDTO.getTask());
            queryAction.put("activityData",activityData);
            // activityData is already stored in queryAction, so the new performer, the new
            // department and the previous person in charge written into it here are carried into
            // the generated query.
            setSystemVariable(activityData,executeActionDTO.getNewPerformerId(),executeActionDTO.getNewDeptId(),null,executeActionDTO.getTask().getPersonInCharge());
            actionList = aglieService.generateProjectReassignAction(queryAction);
        }
        return actionList;
    }

    /**
     * Follows the same pattern as executeProject for tasks. The activity action is found by the
     * card's theme-map task id, the activity id and the task-card page name. Activity data comes
     * from the backlog edit actions for the operator and backlog id.
     */
    @Override
    public List<SubmitAction> executeTask(ExecuteActionDTO executeActionDTO) {
        List<SubmitAction> actionList = Lists.newArrayList();
        TmActivityResponseDTO tmActivityResponseDTO = themeMapService.getActivityAction(executeActionDTO.getTask().getTmTaskId(),executeActionDTO.getActivity().getActivityId(), TmPageName.TASK_CARD_NAME.getValue());
        if(null != tmActivityResponseDTO && isValidAssignAction(tmActivityResponseDTO.getAssignConfig())){
            Map queryAction = new HashMap<>();
            queryAction.put("action",tmActivityResponseDTO.getAssignConfig().getAction());
            Map activityData = bpmBacklogActionCreateService.getEditActions(executeActionDTO.getUser(),executeActionDTO.getBacklogId(),null);
            queryAction.put("activityData",activityData);
            // The previous performer comes from the workitem rather than the card. The values are
            // written into the activityData map already stored in queryAction.
            setSystemVariable(activityData,executeActionDTO.getNewPerformerId(),executeActionDTO.getNewDeptId(),executeActionDTO.getWorkitem().getPerformerId(),null);
            actionList = aglieService.generateTaskReassignAction(queryAction);
        }
        return actionList;
    }

}
