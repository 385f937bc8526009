/*
 * Mirrors task-engine step changes into local records and then announces them. `changed` handles
 * every non-forecast step before any forecast step. For each step it finds the process and syncs
 * the activity definition from the theme map service. It then finds or creates the activity and
 * the bpm activity, and either stops there or inserts or updates the step and its workitems. The
 * workitem helpers fill three shared lists of added, edited and closed rows. Those lists drive the
 * backlog events posted on the async event bus and the flow MQ messages, some of which are held
 * back until the surrounding transaction commits. `closeActivity` always throws, so closing is not
 * done through this service.
 */
package com.drarenor.athena.atmc.bpm.activity;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryService;
import com.drarenor.athena.atmc.backlog.CloseBacklogService;
import com.drarenor.athena.atmc.backlog.CreateBacklogService;
import com.drarenor.athena.atmc.backlog.impl.TodoBacklogQueryService;
import com.drarenor.athena.atmc.bpm.domain.BpmActivityClosedDTO;
import com.drarenor.athena.atmc.bpm.process.impl.BpmProcessProjectServiceImpl;
import com.drarenor.athena.atmc.calendar.service.CalendarTeamService;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.BpmProcessMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;
import com.drarenor.athena.atmc.common.domain.bpm.BpmStepWorkitemDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.SignCategory;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import com.drarenor.athena.atmc.common.enums.WorkitemCreateType;
import com.drarenor.athena.atmc.common.enums.WorkitemState;
import com.drarenor.athena.atmc.common.service.bpm.BpmActivityService;
import com.drarenor.athena.atmc.constant.EventFlowMqTypeEnum;
import com.drarenor.athena.atmc.core.meta.constants.GlobalConstant;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
import com.drarenor.athena.atmc.core.meta.enums.BpmEngineCategoryEnum;
import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskCategoryEnum;
import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskPatternEnum;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberWorkItemDO;
import com.drarenor.athena.atmc.domain.BpmActivityStepInformer;
import com.drarenor.athena.atmc.domain.SignNotice;
import com.drarenor.athena.atmc.enentbus.ActivityEvent;
import com.drarenor.athena.atmc.enentbus.BacklogEvent;
import com.drarenor.athena.atmc.enentbus.BacklogMqttEvent;
import com.drarenor.athena.atmc.enentbus.EmailBpmActivityEvent;
import com.drarenor.athena.atmc.event.EventFlowActivityBkDTO;
import com.drarenor.athena.atmc.event.EventFlowBacklogGroupDTO;
import com.drarenor.athena.atmc.event.EventFlowSummaryDTO;
import com.drarenor.athena.atmc.event.service.EventSendService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.message.eventbus.event.RecordSignNoticeMsgEvent;
import com.drarenor.athena.atmc.message.service.DelayMessageService;
import com.drarenor.athena.atmc.message.service.SignNoticeDelayMessageHandler;
import com.drarenor.athena.atmc.route.service.RouteDetailService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.eventbus.AsyncEventBus;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Spring singleton with no per-call fields; every piece of state for one step travels through
 * method parameters and local lists, so concurrent calls share only the injected collaborators.
 */
@Slf4j
@Service
public class TaskEngineActivityHandleService implements ITaskEngineActivityHandleService {

    /**
     * Key used both in the incoming step informer map and in the informer JSON stored on a step;
     * the two must stay in step because the stored JSON is read back by this key.
     */
    private static final String SIGN_BEFORE = "signBefore";
    private static final String SIGN_AFTER = "signAfter";

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private ActivityMapper activityMapper;

    @Autowired
    private BacklogMapper backlogMapper;

    /**
     * Events posted here are delivered by Guava's asynchronous bus, so subscribers run on another
     * thread and may see objects that this method keeps changing afterwards.
     */
    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private CreateBacklogService createBacklogService;

    @Autowired
    private BpmProcessMapper bpmProcessMapper;

    @Autowired
    private ActivityDefineMapper activityDefineMapper;

    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    @Autowired
    private TaskMapper taskMapper;

    /**
     * Passed to every json-lib conversion of DTOs into stored JSON columns, so all of them share
     * one serialization setup.
     */
    @Autowired
    private JsonConfig jsonConfig;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private UserService userService;

    /**
     * Reads task due times and task names out of a step's data payload; its results override the
     * engine's own plan times and theme-map names.
     */
    @Autowired
    private BpmProcessProjectServiceImpl processProjectService;

    @Autowired
    private TodoBacklogQueryService todoBacklogQueryService;

    @Autowired
    private AuxiliaryService auxiliaryService;

    /**
     * Carries the sign-before and sign-after notices, each produced with a 4000 ms delay.
     */
    @Resource
    private DelayMessageService delayMessageService;

    @Autowired
    private RouteDetailService routeDetailService;

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private BpmActivityService bpmActivityService;

    @Autowired
    private CalendarTeamService calendarTeamService;

    @Autowired
    private CloseBacklogService closeBacklogService;

    @Autowired
    private EventSendService eventSendService;


    /**
     * Processes the changed activity steps; forecast steps are handled after all others.
     * @param bpmActivityStepDTOList changed activity steps
     */
    @Override
    public void changed(List<BpmActivityStepDTO> bpmActivityStepDTOList) {

        // The user is read once from the thread's auth context and handed to every step of the
        // batch; `insertBpmActivityStep` reads the same context again on its own.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // process activity
        for (BpmActivityStepDTO activityStepDTO : bpmActivityStepDTOList) {
            // The first pass must finish before forecast steps are stored: for an existing bpm
            // activity it deletes that activity's forecast steps, so inserting new forecasts first
            // would wipe them out again.
            if (!activityStepDTO.getState().equals(ActivityState.FORECAST.getValue())) {
                processActivityStep(activityStepDTO, authoredUser);
            }
        }

        // process forecast activity step
        for (BpmActivityStepDTO activityStepDTO : bpmActivityStepDTOList) {
            // Forecast steps only attach a step row to a bpm activity that already exists, which
            // the first pass may have just created for the same task uid.
            if (activityStepDTO.getState().equals(ActivityState.FORECAST.getValue())) {
                processForecastStep(activityStepDTO);
            }
        }
    }

    /**
     * Syncs one non-forecast step into the local records, then emits events. The order is process,
     * definition, activity, bpm activity, forecast cleanup, then step and workitems, then events.
     * It stops early after the bpm activity when the step has no BPM activity OID, or when the
     * theme map service has no definition for the activity.
     */
    private void processActivityStep(BpmActivityStepDTO activityStepDTO, AuthoredUser user) {
        // get bpm process by tenant and process number
        BpmProcess bpmProcess = bpmProcessMapper.getByTenantIdAndProcessSerialNumber(activityStepDTO.getTenantId(), activityStepDTO.getProcessSerialNumber());
        if (bpmProcess == null) {
            // The process must already be stored locally; an unknown serial number aborts the step
            // with a business error carrying that number.
            throw ErrorCodeEnum.PROCESS_NOT_FIND.getBusinessExceptionWithArgs(activityStepDTO.getProcessSerialNumber());
        }
        Task task = taskMapper.selectById(bpmProcess.getTaskId());

        // query activity define, if not exist, create it.
        ActivityDefine activityDefine = activityDefineMapper.selectByTaskIdAndActivityId(bpmProcess.getTmTaskId(), activityStepDTO.getActivityId(),bpmProcess.getCompositionId());
        if (activityDefine == null) {
            // Returns null when the theme map service has no action for this activity; that null
            // selects the fallback branch just below.
            activityDefine = createActivityDefine(task.getTmTaskId(),activityStepDTO.getActivityId(), bpmProcess.getCompositionId());
        } else {
            // Refreshes the stored definition from the theme map and writes it back only when a
            // compared field differs.
            updateActivityDefine(activityDefine);  // check if it be changed
        }
        // A null definition means the theme map no longer describes the activity, so only the bpm
        // activity row is kept in sync, and no step, workitem or event is produced.
        if (activityDefine == null) {
            // 处理themap已删除的主动执行任务，只更新activity的状态
            BpmActivity act = bpmActivityMapper.getByProcessSqlIdAndTaskUid(bpmProcess.getId(), activityStepDTO.getTaskUid());
            if (act == null) {
                // Uses the engine's own activity name and no exception flag, because no definition
                // exists to supply either.
                insertBpmActivity(bpmProcess, activityStepDTO, activityStepDTO.getActivityName(), activityStepDTO.getPlanEndTime(), task, user, false);
            } else {
                // 如果在activity定义中没有，则activity直接关闭
                act.setClosedTime(activityStepDTO.getClosedTime());
                act.setState(activityStepDTO.getState());
                bpmActivityMapper.updateById(act);
            }
            // Returning here skips forecast-step cleanup as well as all events.
            return;
        }

        // 判断只需要记录活动的要求(先不考虑包含子任务)
        boolean isBpmActivityOnly = StringUtils.isEmpty(activityStepDTO.getBpmActivityOID());

        // True only for a BUSINESS pattern with a SOLVE category; the flag is copied onto the new
        // activity, the bpm activity and both activity events.
        boolean hasException = hasException(activityDefine);

        // find activity
        TmActivityResponseDTO tmActivityResponseDTO = themeMapService.getActivityAction(task.getTmTaskId(), activityStepDTO.getActivityId(), TmPageName.PROJECT_CARD_NAME.getValue());

        // One activity row exists per process and definition, so later steps of the same activity
        // reuse it.
        Activity activity = activityMapper.getByProcessIdAndActivityDefineId(bpmProcess.getId(), activityDefine.getId());
        if (activity == null) {
            activity = createActivity(bpmProcess, activityDefine, activityStepDTO, hasException);
        } else {
            // For payloads that carry a step, an existing activity is left untouched here; only
            // bare activity records update its state and end time.
            if (isBpmActivityOnly) {
                //只记录活动的情况
                activity.setState(activityStepDTO.getState());
                activity.setActualEndTime(activityStepDTO.getClosedTime());
                activityMapper.updateById(activity);
            }
        }

        // 处理操作 start
        JSONObject jsonObject = activityStepDTO.getData();
        // Blank defaults let the later isEmpty and isNotEmpty checks treat a missing key exactly
        // like an empty value.
        String plan = "";
        String targetTenantId = "";
        String targetTenantSid = "";
        String actualPerformId = "";
        String targetTenantName = "";
        if (jsonObject.containsKey("plan"))
            plan = jsonObject.getString("plan");
        if (jsonObject.containsKey("customTenantId"))
            targetTenantId = jsonObject.getString("customTenantId");
        if (jsonObject.containsKey("customTenantSid"))
            targetTenantSid = jsonObject.getString("customTenantSid");
        if (jsonObject.containsKey("actualPerformId"))
            actualPerformId = jsonObject.getString("actualPerformId");
        if (jsonObject.containsKey("customTenantName"))
            targetTenantName = jsonObject.getString("customTenantName");
        //1、email 2、card 3、活动名称当关键字
        List<String> planList = new ArrayList<>();
        planList.add("email");
        planList.add("card");
        planList.add("detect");
        // Computed before the emailMessage fallback below. For example, plan "card" gives 1, while
        // an empty plan later inferred as "email" still gives 0.
        int isExternal = StringUtils.isNotEmpty(plan) && planList.contains(plan) ? 1 : 0;

        // 考虑plan为空的情形
        if(StringUtils.isEmpty(plan) && jsonObject.containsKey("emailMessage")){
            // This inferred plan still changes the target-tenant branch, the email event for new
            // steps and the plan passed to `addWorkitem`.
            plan = "email";
        }
        //判断发送对象是否发送工单至租户外用户:
        String workItemToTenantId = activityStepDTO.getTenantId();
        // Stays null unless the email contact lookup below returns a tenant mapping.
        String commonTenantUserId = null;
        // Only an email plan that actually carries emailMessage takes this branch. An email plan
        // without that message falls to the else branch, where customTenantId can still redirect
        // the workitems.
        if(Objects.equals(plan,"email")&&jsonObject.containsKey("emailMessage")) {
            // Only reply-type business activities redirect workitems to the contacts' tenant;
            // other email activities keep the source tenant.
            if (Objects.equals(activityDefine.getTmPattern(), "BUSINESS") && Objects.equals(activityDefine.getTmCategory(),"REPLY")) {
                JSONObject emailMessage = jsonObject.getJSONObject("emailMessage");
                if (emailMessage.containsKey("contacts") && StringUtils.isNotBlank(emailMessage.getString("contacts"))) {
                    // 获取目标租户下用户
                    String address = emailMessage.getString("contacts");
                    // The returned map is read by the keys workItemToTenantId and
                    // commonTenantUserId; a null or empty map leaves the source tenant in place.
                    Map<String,String> tenantAuthUserMap=bpmActivityService.getTargetTenantAndUser(user,address,"");
                    if (tenantAuthUserMap != null && tenantAuthUserMap.size() > 0) {
                        workItemToTenantId = tenantAuthUserMap.get("workItemToTenantId");
                        commonTenantUserId = tenantAuthUserMap.get("commonTenantUserId");
                        // The step DTO is handed over before workitems are built from it, so any
                        // performer change made there reaches the inserted workitems.
                        bpmActivityService.updateEmailPerformerId(activityStepDTO, commonTenantUserId);
                    }
                }
            }
        }else{
            // 非邮件任务考虑发送目标租户id
            if(StringUtils.isNotEmpty(targetTenantId)){
                // Non-email steps switch tenant only when customTenantId is non-empty; otherwise
                // workitems stay with the step's own tenant.
                workItemToTenantId = targetTenantId;
            }
        }
        // 处理操作 end

        boolean isDetect = "detect".equals(plan);

        // 判断是否有相关人
        List<String> relatedUsers = new ArrayList<>();
        // The json-lib array is used directly as the list of related user ids; without the key the
        // list is empty.
        if (activityStepDTO.getData().containsKey("relatedUsers")) {
            relatedUsers = activityStepDTO.getData().getJSONArray("relatedUsers");
        }

        // Only used by the IM group close message sent for bare activity records that reach a
        // complete state.
        String businessKey = "";
        if (activityStepDTO.getData().containsKey("imBusinessKey")) {
            businessKey = activityStepDTO.getData().getString("imBusinessKey");
        }

        BpmActivity bpmActivity = null;   // bpm_activity 表
        BpmActivityStep bpmActivityStepInDB = null;  //bpm_activity_step 表
        Backlog backlog = null;   // backlog 表

        boolean isNewBpmActivity = false;

        // Matched by process row id and engine task uid. The new closed time and state are set in
        // memory and only saved in the activity-only branch; for step payloads they still reach
        // the events and MQ messages.
        bpmActivity = bpmActivityMapper.getByProcessSqlIdAndTaskUid(bpmProcess.getId(), activityStepDTO.getTaskUid());
        if(bpmActivity != null){
            bpmActivity.setClosedTime(activityStepDTO.getClosedTime());
            bpmActivity.setState(activityStepDTO.getState());
        }
        if (bpmActivity == null) {
            // Starts from the engine's plan end time. If the due-time map is non-empty, its
            // endTime replaces that value, and becomes null when the map lacks that key.
            LocalDateTime planEndTime = activityStepDTO.getPlanEndTime();
            Map<String, LocalDateTime> dueTime = processProjectService.getTaskTime(activityStepDTO.getData());
            if (MapUtils.isNotEmpty(dueTime)) {
                planEndTime = dueTime.get("endTime");
            }
            // New rows take the theme-map name and the exception flag, unlike the fallback insert
            // above.
            bpmActivity = insertBpmActivity(bpmProcess, activityStepDTO, activityDefine.getTmActivityName(), planEndTime, task, user, hasException);
            isNewBpmActivity = true; // 新建的活动无需删除预测步骤
        } else {
            if (isBpmActivityOnly) {
                bpmActivityMapper.updateById(bpmActivity);
                // Group closing is attempted only once the state is within the complete range and
                // the theme-map action asks for an IM group; a failed send is logged so the step
                // still completes.
                if (activityIsCompleteState(bpmActivity.getState())&&tmActivityResponseDTO != null&&tmActivityResponseDTO.createImGroup()) {
                    try{
                        this.sendBacklogGroupMq(user,bpmActivity,businessKey);
                    }catch (Exception e){
                        log.warn(e.getMessage(),e);
                    }
                }
            }
        }
        // Any real step for an existing bpm activity supersedes its predicted steps, so all
        // forecast steps of that activity are removed before the real one is stored.
        if (!isNewBpmActivity) {
            //delete forecast step
            deleteForecastStep(bpmActivity.getId());
        }

        if (isBpmActivityOnly) {
            //只记录活动的情况，其他逻辑不需处理，直接返回
            return;
        }

        boolean isNewStep = false;
        // Steps are matched by the bpm activity's process id and the engine's activity OID; no
        // match means this change introduces a new step.
        bpmActivityStepInDB = bpmActivityStepMapper.selectByBpmActivityOID(bpmActivity.getBpmProcessId(), activityStepDTO.getBpmActivityOID());

        // These three lists are filled by `addWorkitem` or `updateWorkitem` and then read to
        // decide which ADD, EDIT and CLOSE notifications go out below.
        List<BpmActivityWorkitem> addWorkitemList = new ArrayList<>();
        List<BpmActivityWorkitem> editWorkItemList = new ArrayList<>();
        List<BpmActivityWorkitem> closedWorkItemList = new ArrayList<>();

        if (bpmActivityStepInDB == null) {
            isNewStep = true;
            // Stores the step with sign-before notices built from the DTO informer, which
            // `sendSignBeforeNotice` reads back right after.
            bpmActivityStepInDB = insertBpmActivityStep(bpmActivity, activityStepDTO);

             // Returns the single backlog made for the step's first workitem, or null when the
             // step type or state produces none.
             backlog = addWorkitem(user,task, activityDefine, bpmActivity, activityStepDTO, activity, bpmActivityStepInDB, targetTenantId, user.getTenantName(), isExternal, isDetect,actualPerformId,relatedUsers,plan,targetTenantSid,targetTenantName,workItemToTenantId,addWorkitemList);
            // send sign before notice message
            sendSignBeforeNotice(user, bpmActivityStepInDB, backlog);

            //创建群组
            if(tmActivityResponseDTO != null && tmActivityResponseDTO.createImGroup()){
                try{
                    // Re-reading from the table makes the group message include every workitem row
                    // just inserted for the step.
                    List<BpmActivityWorkitem> workitemList = bpmActivityWorkitemMapper.selectAllByStepSqlId(bpmActivityStepInDB.getId());
                    EventFlowBacklogGroupDTO model = new EventFlowBacklogGroupDTO();
                    model.setBpmActivitySqlId(bpmActivity.getId());
                    // 只有一个任务的活动，不需要创建群组，在发现第二个bpmActivityStep的时候创建群组
                    model.setNeedCreateTeam(bpmActivityStepMapper.countByActivityId(bpmActivity.getId())>1);
                    model.setWorkitemList(workitemList);
                    model.setType(EventFlowMqTypeEnum.flowBacklog);
                    model.setFlowUser(user);
                    model.setOperation(PtmMqOperation.ADD);
                    // A failed group message is only logged and does not undo the step or its
                    // workitems.
                    eventSendService.sendEventMqMessage(JsonUtils.objectToString(model));
                }catch (Exception e){
                    log.warn(e.getMessage(),e);
                }
            }
        } else {
            // An existing step is overwritten with the engine's latest performer list, workitem
            // snapshot, times and states.
            bpmActivityStepInDB.setPerformerId(getPerformerIds(activityStepDTO));
            bpmActivityStepInDB.setWorkitemList(JSONArray.fromObject(activityStepDTO.getWorkitemList(),jsonConfig));
            bpmActivityStepInDB.setModifyDate(LocalDateTime.now());
            bpmActivityStepInDB.setClosedTime(activityStepDTO.getClosedTime());
            bpmActivityStepInDB.setState(activityStepDTO.getState());
            bpmActivityStepInDB.setSubState(activityStepDTO.getSubState());
            // Data is replaced only on completion, so the inflow data stored at insert time,
            // including any "__waitting" copy, survives intermediate updates.
            if (activityIsCompleteState(activityStepDTO.getState())) {
                bpmActivityStepInDB.setData(activityStepDTO.getData());  // 需要记录BPM_Sign_Reason ，工序（流程标准）编码，关键字value
            }
            bpmActivityStepMapper.updateById(bpmActivityStepInDB);

            // Matches engine workitems against stored rows and sorts them into the added, edited
            // and closed lists.
            updateWorkitem(bpmActivityStepInDB, activityStepDTO,workItemToTenantId, user, addWorkitemList, editWorkItemList, closedWorkItemList);
            if (activityIsCompleteState(activityStepDTO.getState())) {
                // On completion, open backlogs, special workitems and sign or workitem cards of
                // the step are closed. Only the rows returned by the last call join the closed
                // list for CLOSE events.
                bpmActivityService.closedBackLogByBpmStepId(bpmActivityStepInDB.getId());
                bpmActivityService.closeSpecialWorkitemByBpmStepId(bpmActivityStepInDB.getId());
                closedWorkItemList.addAll(closeBacklogService.closeSingOrWorkitemByBpmStepId(bpmActivityStepInDB.getId().longValue()));
                // Sign-after notices come from the DTO informer, while sign-before notices are
                // recovered from the stored informer, so both halves end up in one informer
                // object.
                List<SignNotice> signAfterNoticeList = buildSignAfterNotice(activityStepDTO.getInformer());
                BpmActivityStepInformer informer = setInformerSignAfterProperty(bpmActivityStepInDB, signAfterNoticeList);
                // The merged informer is set on the in-memory step, which is the object handed to
                // the ActivityEvent below.
                bpmActivityStepInDB.setInformer(JSONObject.fromObject(informer,jsonConfig));
                // send sign after notice message
                sendSignAfterNotice(user, bpmActivityStepInDB, signAfterNoticeList);
            }
        }
        // Runs on both the new-step and update paths, so every processed step touches the task's
        // modify date.
        taskMapper.updateModifyDate(task.getId());

        // On the update path the backlog is null, because only `addWorkitem` creates one.
        ActivityEventDTO activityEventDTO = ActivityEventDTO.builder()
                .activity(activity).bpmActivityStep(bpmActivityStepInDB).bpmActivity(bpmActivity)
                .task(task).backlog(backlog).addWorkitemList(addWorkitemList)
                .activityDefine(activityDefine).bpmProcess(bpmProcess).build();

        ActivityEvent event = new ActivityEvent(activityEventDTO, user);
        event.setHasException(hasException);
        // Posting is asynchronous, so subscribers may run while the loops below are still sending
        // backlog events.
        asyncEventBus.post(event);
        log.info("任务引擎发起ActivityEvent，{}", event.getContent());

        // The email event is tied to a new step with plan "email", so later updates of the same
        // step never send the email again.
        if (isNewStep) {
            //判断是否创建邮件类型的任务消息，一个活动只发送一次，通过plan字段标识
            if ("email".equals(plan)) {
                //发送邮件消息
                activityEventDTO.setAddWorkitemList(addWorkitemList);
                EmailBpmActivityEvent emailEvent = new EmailBpmActivityEvent(activityEventDTO, user);
                emailEvent.setHasException(hasException);
                asyncEventBus.post(emailEvent);

                //添加原始邮件作为辅助信息
                if (jsonObject.containsKey("atmcCustomKey")) {
                    // Auxiliary workitems built from the original mail join addWorkitemList, so
                    // they also get the ADD notifications in the loop below.
                    List<BpmActivityWorkitem> auxiliaryWorkItemList = auxiliaryService.dealAuxiliary(activityEventDTO, WorkitemAppendixType.Normal, user);
                    if (CollectionUtils.isNotEmpty(auxiliaryWorkItemList)) addWorkitemList.addAll(auxiliaryWorkItemList);
                }
            }
        }

        // Each edited workitem's card is reloaded by id so the EDIT event carries its current card
        // view.
        for (BpmActivityWorkitem workItem : editWorkItemList) {
            TaskCardDTO taskCardDTO = todoBacklogQueryService.getBacklogCardById(workItem.getId());
            BacklogEvent backlogEvent = new BacklogEvent(BacklogEventDTO.builder().taskCardDTO(taskCardDTO)
                    .task(task).workItem(workItem)
                    .activityDefine(activityDefine).build(), OperatorType.EDIT.name(), user);
            asyncEventBus.post(backlogEvent);
        }

        // Closed workitems come from both `updateWorkitem` and the completion closing above, and
        // each gets its own CLOSE event.
        for (BpmActivityWorkitem workItem : closedWorkItemList) {
            TaskCardDTO taskCardDTO = todoBacklogQueryService.getBacklogCardById(workItem.getId());
            BacklogEvent backlogEvent = new BacklogEvent(BacklogEventDTO.builder().taskCardDTO(taskCardDTO)
                    .task(task).workItem(workItem)
                    .activityDefine(activityDefine).build(), OperatorType.CLOSE.name(), user);
            asyncEventBus.post(backlogEvent);
        }

        //有新增的任务卡时
        log.info("【TaskEngineActivityHandleService新增任务卡】：{}", addWorkitemList);
        if(CollectionUtils.isNotEmpty(addWorkitemList)){
            // Each new workitem triggers, in order, an MQTT event, a backlog ADD event, a flow MQ
            // message and a summary message that waits for commit.
            for (BpmActivityWorkitem workitem : addWorkitemList) {
                log.info("【任务新增时发送消息提醒】：{}", workitem);
                //通知前端工作台发起事件（mqtt自研）
                TaskCardDTO taskCardDTO = todoBacklogQueryService.getBacklogCardById(workitem.getId());
                BacklogMqttEvent backlogMqttEvent = new BacklogMqttEvent(BacklogEventDTO.builder().taskCardDTO(taskCardDTO)
                        .task(task).workItem(workitem).activityDefine(activityDefine)
                        .backlog(backlog).build(), OperatorType.ADD.name(), user);
                asyncEventBus.post(backlogMqttEvent);

                //增加themap对接易搭backlog的mq事件
                BacklogEvent backlogEvent = new BacklogEvent(BacklogEventDTO.builder().taskCardDTO(taskCardDTO)
                        .task(task).workItem(workitem).activityDefine(activityDefine)
                        .backlog(backlog).build(), OperatorType.ADD.name(), user);
                asyncEventBus.post(backlogEvent);

                //推送流程事件ptm的mq事件
                this.sendBkMq(user, task, bpmActivityStepInDB, bpmActivity, activityDefine, jsonObject, workitem, PtmMqOperation.ADD,false);
                // Rows inserted here start with groupId 0, so they report "add" under their own
                // id. A grouped row with groupId 42 would report "update" with card id 42.
                String optType = workitem.getGroupId() != 0 ? "update" : "add";
                Long cardId = workitem.getGroupId() != 0 ? workitem.getGroupId() : workitem.getId();
                EventFlowSummaryDTO eventFlowSummaryDTO = new EventFlowSummaryDTO();
                eventFlowSummaryDTO.setCardType("workitem");
                eventFlowSummaryDTO.setWorkItemId(workitem.getId());
                eventFlowSummaryDTO.setCardId(cardId);
                eventFlowSummaryDTO.setOptType(optType);
                eventFlowSummaryDTO.setType(EventFlowMqTypeEnum.flowWorkItem);
                eventFlowSummaryDTO.setOperation(PtmMqOperation.ADD);
                eventFlowSummaryDTO.setFlowUser(user);
                //事务提交后在推送事件消息
                try {
                    // Spring throws when no transaction synchronization is active; the catch below
                    // then logs it, and this workitem's summary message is not sent at all.
                    TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                        @Override
                        public void afterCommit() {
                            log.info("transaction commit over ,send message event to eventbus");
                            // Sending only after commit means consumers that query the new
                            // workitem will find it stored.
                            eventSendService.sendEventMqMessage(JsonUtils.objectToString(eventFlowSummaryDTO));
                        }
                    });
                } catch (Exception e) {
                    //非事务执行走这里
                    log.warn("this transaction is not exist", e);
                }
            }
        }
    }

    /**
     * Builds one flow-workitem message per workitem. The state and the activityId field both come
     * from the step, so activityId carries the step's row id and is null when no step is given.
     * The business unit and data come from the bpm activity.
     */
    private void sendBkMq(AuthoredUser user, Task task, BpmActivityStep bpmActivityStepInDB, BpmActivity bpmActivity, ActivityDefine activityDefine, JSONObject jsonObject, BpmActivityWorkitem workItem, PtmMqOperation operation, boolean closed) {
        EventFlowActivityBkDTO eventFlowActivityBkDTO = new EventFlowActivityBkDTO();
        eventFlowActivityBkDTO.setType(EventFlowMqTypeEnum.flowWorkItem);
        eventFlowActivityBkDTO.setFlowUser(user);
        eventFlowActivityBkDTO.setOperation(operation);
        eventFlowActivityBkDTO.setSubTaskId(task.getId());
        eventFlowActivityBkDTO.setTenantId(task.getTenantId());
        eventFlowActivityBkDTO.setTmTaskId(task.getTmTaskId());
        eventFlowActivityBkDTO.setState(Objects.nonNull(bpmActivityStepInDB) ? bpmActivityStepInDB.getState() : null);
        eventFlowActivityBkDTO.setActivityId(Objects.nonNull(bpmActivityStepInDB) ? bpmActivityStepInDB.getId() : null);
        eventFlowActivityBkDTO.setBusinessUnit(bpmActivity.getBusinessUnit());
        eventFlowActivityBkDTO.setData(bpmActivity.getData());
        eventFlowActivityBkDTO.setTmActivityId(activityDefine.getTmActivityId());
        eventFlowActivityBkDTO.setBpmData(jsonObject);
        eventFlowActivityBkDTO.setWorkitemId(workItem.getId());
        eventFlowActivityBkDTO.setClosed(closed);
        eventSendService.sendEventMqMessage(JsonUtils.objectToString(eventFlowActivityBkDTO));
    }

    /**
     * Builds and inserts a definition from the theme map's project-card action, or returns null
     * without inserting anything when the theme map has no such action. The name is the JSON form
     * of the localized activityName when present, otherwise the plain name. A missing merge flag
     * becomes false.
     */
    private ActivityDefine createActivityDefine(String tmTaskId, String tmActivityId, String compositionId) {
        ActivityDefine activityDefine = null;
        TmActivityResponseDTO ac = themeMapService.getActivityAction(tmTaskId, tmActivityId, TmPageName.PROJECT_CARD_NAME.getValue());
        if (ac != null) {
            if (ac.getMerge() == null) ac.setMerge(false);
            String overdueRules = "";
            if (CollectionUtils.isNotEmpty(ac.getOverdueRules())){
                overdueRules = JsonUtils.objectToString(ac.getOverdueRules());
            }

            // 字段转换
            activityDefine = new ActivityDefine();
            activityDefine.setId(SnowflakeIdWorker.getInstance().newId());
            activityDefine.setTmTaskId(tmTaskId);
            activityDefine.setTmActivityId(ac.getActivityId());
            if (ac.getActivityName() != null) {
                activityDefine.setTmActivityName(JsonUtils.objectToString(ac.getActivityName()));
            }else{
                activityDefine.setTmActivityName(ac.getName());
            }
            if (ac.getSequence() == 0) {
                // set sequence
                ac.setSequence(activityDefineMapper.selectMaxSequenceByTmTaskId(tmTaskId, compositionId)+1);
            }
            activityDefine.setTmSequence(ac.getSequence());
            activityDefine.setTmExecuteDurationType("");
            activityDefine.setTmExecuteDurationValue(0);
            activityDefine.setExpectedDuration(ac.getExpectedDuration());
            // Every execute type other than "AUTO", including null, is stored as true.
            activityDefine.setTmExecuteType(!"AUTO".equals(ac.getExecuteType()));
            activityDefine.setTmMilestone(ac.isMilestone());
            // A missing pattern or category is stored as "NONE", so later comparisons such as
            // `hasException` never see null.
            activityDefine.setTmPattern(ac.getPattern() == null ? "NONE" : ac.getPattern());
            activityDefine.setTmCategory(ac.getCategory() == null ? "NONE" : ac.getCategory());
            activityDefine.setCompositionId(compositionId);
            activityDefine.setOverdueRules(overdueRules);
            if(ac.getShowFlow()==null)
                activityDefine.setTmShowFlow(false);
            else
                activityDefine.setTmShowFlow(ac.getShowFlow());
            activityDefine.setMerge(ac.getMerge());
            activityDefineMapper.insert(activityDefine);
        }
        return activityDefine;
    }

    /**
     * Compares the stored definition with the theme map field by field and saves only when at
     * least one compared field differs. If the theme map returns nothing, the stored definition is
     * left unchanged.
     */
    private void updateActivityDefine(ActivityDefine existDefine){
        TmActivityResponseDTO ac = themeMapService.getActivityAction(existDefine.getTmTaskId(), existDefine.getTmActivityId(), TmPageName.PROJECT_CARD_NAME.getValue());
        if(ac==null) return;

        boolean isUpdate = false;
        //已经存在时看看有没有变化
        String tmActivityName = ac.getActivityName() != null ? JsonUtils.objectToString(ac.getActivityName()) : ac.getName();
        String overdueRules = "";
        if (CollectionUtils.isNotEmpty(ac.getOverdueRules())){
            overdueRules = JsonUtils.objectToString(ac.getOverdueRules());
        }
        if (ac.getMerge() == null) ac.setMerge(false);
        if (ac.getShowFlow() == null) ac.setShowFlow(false);

        if(!Objects.equals(tmActivityName,existDefine.getTmActivityName())){
            existDefine.setTmActivityName(tmActivityName);
            isUpdate = true;
        }
        // A theme-map sequence of 0 never overwrites a stored sequence, so an assigned sequence
        // such as 4 survives a theme map that reports 0.
        if(ac.getSequence() != 0 && !Objects.equals(ac.getSequence(),existDefine.getTmSequence())){
            existDefine.setTmSequence(ac.getSequence());
            isUpdate = true;
        }
        if(!Objects.equals(ac.isMilestone(),existDefine.getTmMilestone())){
            existDefine.setTmMilestone(ac.isMilestone());
            isUpdate = true;
        }
        if(!Objects.equals(ac.getShowFlow(),existDefine.getTmShowFlow())){
            existDefine.setTmShowFlow(ac.getShowFlow());
            isUpdate = true;
        }
        boolean executeType = !"AUTO".equals(ac.getExecuteType());
        if(!Objects.equals(executeType,existDefine.getTmExecuteType())){
            existDefine.setTmExecuteType(executeType);
            isUpdate = true;
        }
        String pattern =ac.getPattern() == null ? "NONE" : ac.getPattern();
        if(!Objects.equals(pattern,existDefine.getTmPattern())){
            existDefine.setTmPattern(pattern);
            isUpdate = true;
        }
        String category =ac.getCategory() == null ? "NONE" : ac.getCategory();
        if(!Objects.equals(category,existDefine.getTmCategory())){
            existDefine.setTmCategory(category);
            isUpdate = true;
        }
        if(!Objects.equals(ac.getMerge(),existDefine.isMerge())){
            existDefine.setMerge(ac.getMerge());
            isUpdate = true;
        }
        if(!Objects.equals(overdueRules,existDefine.getOverdueRules())){
            existDefine.setOverdueRules(overdueRules);
            isUpdate = true;
        }
        // Expected duration is always copied in memory, but it is saved only when another compared
        // field also changed.
        existDefine.setExpectedDuration(ac.getExpectedDuration());

        if(isUpdate){
            activityDefineMapper.updateById(existDefine);
        }

    }

    /**
     * Creates the activity with the engine's create and plan-end times and an UNKNOWN activity
     * state. When the step data yields due times, they replace both the start and end time. A key
     * missing from a non-empty map leaves that time null.
     */
    private Activity createActivity(BpmProcess process, ActivityDefine activityDefine, BpmActivityStepDTO activityStepDTO,boolean hasException) {
        Activity activity = Activity.builder().id(SnowflakeIdWorker.getInstance().newId())
                .bpmProcessId(process.getId())
                .taskId(process.getTaskId())
                .activityDefineId(activityDefine.getId())
                .startTime(activityStepDTO.getCreateTime())
                .endTime(activityStepDTO.getPlanEndTime()) //预计完成时间
                .name(activityDefine.getTmActivityName())
                .actualStartTime(activityStepDTO.getCreateTime())
                .actualEndTime(null)
                .exception(hasException)
                .state(activityStepDTO.getState())
                .activityState(ActivityState.UNKNOWN)
                .build();
        Map<String, LocalDateTime> dueTime = processProjectService.getTaskTime(activityStepDTO.getData());
        if(MapUtils.isNotEmpty(dueTime)){
            activity.setStartTime(dueTime.get("startTime"));
            activity.setEndTime(dueTime.get("endTime")); //预计完成时间
        }
        activityMapper.insert(activity);
        return activity;
    }

    /**
     * Rebuilds the informer for a completed step. Sign-before is taken from the stored informer,
     * or left as an empty list when it is missing or cannot be parsed, and sign-after is the
     * freshly built list.
     */
    private BpmActivityStepInformer setInformerSignAfterProperty(BpmActivityStep bpmActivityStep, List<SignNotice> signAfterNoticeList) {
        BpmActivityStepInformer informer = new BpmActivityStepInformer();
        informer.setSignBefore(new ArrayList<>());
        try {
            JSONObject jsonInformer = bpmActivityStep.getInformer();
            if (null != jsonInformer
                    && jsonInformer.containsKey(SIGN_BEFORE)
                    && null != jsonInformer.get(SIGN_BEFORE)) {


                // Parsing goes through the JSON text so the stored json-lib array becomes a typed
                // list of notices.
                List<SignNotice> signBeforeNoticeList = JsonUtils.<List<SignNotice>>jsonToObject(jsonInformer.getJSONArray(SIGN_BEFORE).toString(), new TypeReference<List<SignNotice>>() {});
                informer.setSignBefore(signBeforeNoticeList);
            }
        } catch (Exception ex) {
            log.warn("[BpmActivityStepInformer.setInformerSignAfterProperty] error: {}", ex);
        }
        informer.setSignAfter(signAfterNoticeList);
        return informer;
    }

    /**
     * Queues the sign-after notice for the step's first workitem and first backlog, with a 4000 ms
     * delay. There is no check on the list here, so an empty notice list is still queued.
     */
    private void sendSignAfterNotice(AuthoredUser authoredUser, BpmActivityStep bpmActivityStep, List<SignNotice> signNoticeList) {
        BpmActivityWorkitem bpmActivityWorkitem = bpmActivityWorkitemMapper.selectFirstByStepSqlId(bpmActivityStep.getId());
        Backlog backlog = backlogMapper.selectFirstByActivityStepId(bpmActivityStep.getId());
        RecordSignNoticeMsgEvent event = new RecordSignNoticeMsgEvent();
        event.setAuthoredUser(authoredUser);
        event.setBpmActivityWorkItem(bpmActivityWorkitem);
        event.setBacklog(backlog);
        event.setSignNoticeInfo(signNoticeList);
        delayMessageService.produceDelayMessage(SignNoticeDelayMessageHandler.TYPE, authoredUser, event, 4000L);
    }

    /**
     * Queues a sign-before notice only when the stored informer holds a non-null sign-before
     * entry. The backlog passed in may be null when the step produced no backlog.
     */
    private void sendSignBeforeNotice(AuthoredUser authoredUser, BpmActivityStep bpmActivityStep, Backlog backlog) {
        JSONObject informer = bpmActivityStep.getInformer();
        if (null != informer && informer.containsKey(SIGN_BEFORE)
                && null != informer.get(SIGN_BEFORE)) {

            Object object = informer.get(SIGN_BEFORE);
            if(null!=object){
                // Round-tripping through JSON text turns the stored json-lib value into typed
                // notices.
                List<SignNotice> signNoticeList = JsonUtils.jsonToObject(JsonUtils.objectToString(object), new TypeReference<List<SignNotice>>() {});
                BpmActivityWorkitem bpmActivityWorkitem = bpmActivityWorkitemMapper.selectFirstByStepSqlId(bpmActivityStep.getId());
                RecordSignNoticeMsgEvent event = new RecordSignNoticeMsgEvent();
                event.setAuthoredUser(authoredUser);
                event.setBpmActivityWorkItem(bpmActivityWorkitem);
                event.setBacklog(backlog);
                event.setSignNoticeInfo(signNoticeList);
                delayMessageService.produceDelayMessage(SignNoticeDelayMessageHandler.TYPE, authoredUser, event, 4000L);
                return;
            }
        }

    }

    /**
     * A forecast step only adds a step row under the bpm activity found by task uid; it never
     * creates an activity, a definition or workitems.
     */
    private void processForecastStep(BpmActivityStepDTO activityStepDTO){
        BpmProcess bpmProcess = bpmProcessMapper.getByTenantIdAndProcessSerialNumber(activityStepDTO.getTenantId(), activityStepDTO.getProcessSerialNumber());
        if (bpmProcess == null) {
            throw ErrorCodeEnum.PROCESS_NOT_FIND.getBusinessException() ;
        }
        BpmActivity bpmActivity = bpmActivityMapper.getByProcessSqlIdAndTaskUid(bpmProcess.getId(), activityStepDTO.getTaskUid());
        insertBpmActivityStep(bpmActivity,activityStepDTO);
    }

    /**
     * Inserts one workitem row per engine workitem and creates at most one backlog, for the first
     * workitem. Forecast steps produce nothing and return null.
     */
    private Backlog addWorkitem(AuthoredUser user,Task task, ActivityDefine activityDefine, BpmActivity bpmActivity, BpmActivityStepDTO stepDTO, Activity activity, BpmActivityStep bpmActivityStep, String targetTenantId, String sourceTenantName, int isExternal, boolean isDetect, String actualPerformId, List<String> relatedUsers,String plan,String targetTenantSid,String targetTenantName,String workItemToTenantId,List<BpmActivityWorkitem> addWorkitemList) {
        //创建msg，新建工单卡片
        Backlog backlog = null;
        if (!stepDTO.getState().equals(ActivityState.FORECAST.getValue())) {
            // Example: a UserTask in a complete state gets no backlog, while a SendTask gets one
            // in any state, because of the override just below.
            boolean isBacklog = (Objects.equals(stepDTO.getBpmnType(), "UserTask")
                                || Objects.equals(stepDTO.getBpmnType(), "WaitingTask"))
                    && !activityIsCompleteState(stepDTO.getState());
            if(Objects.equals(stepDTO.getBpmnType(), "SendTask")){
                //发送任务要生成工单
                isBacklog = true;
            }
            for (BpmStepWorkitemDTO workitemDTO : stepDTO.getWorkitemList()) {
                //处理由主动执行而来的任务需特殊处理的内容
                if(StringUtils.isNotEmpty(actualPerformId)&&!Objects.equals(actualPerformId,workitemDTO.getPerformerId())){
                    workitemDTO.setPerformerId(actualPerformId);
                    workitemDTO.setPerformerType(999);
                }
                BpmActivityWorkitem workitem = insertBpmActivityWorkitem(bpmActivityStep, workitemDTO, workItemToTenantId, user);
                addWorkitemList.add(workitem);
                checkAndAssignWorkItemToCalendarTeamMember(stepDTO,workitem,user);
                // The backlog == null check limits the step to one backlog, created for the first
                // workitem, even when several workitems are inserted.
                if (isBacklog && backlog == null) {
                    backlog = createBacklogService.createBackLogByBpmWorkitem(user,task, activityDefine, bpmActivity.getId(), activity, bpmActivityStep, workitem, "",targetTenantId,sourceTenantName,isExternal,isDetect);
                }
            }
        }
        return backlog;
    }

    /**
     * When the step data names a calendar team, the workitem is assigned to that team for the
     * current tenant. A blank id passes a null team id, and a non-numeric id throws
     * NumberFormatException out of the whole step.
     */
    private void checkAndAssignWorkItemToCalendarTeamMember(BpmActivityStepDTO bpmActivityStep, BpmActivityWorkitem workItem, AuthoredUser authoredUser){
        Optional<Object>  calendarTeamIdOpt = Optional.ofNullable(bpmActivityStep.getData())
                .filter(data -> null != data && !data.isEmpty() && data.containsKey("calendar_team_id"))
                .map(data -> data.get("calendar_team_id"));
        if(calendarTeamIdOpt.isPresent()){
            String calendarTeamIdStr = calendarTeamIdOpt.get().toString();
            Long calendarTeamId = null;
            if(StringUtils.isNotBlank(calendarTeamIdStr)){
                calendarTeamId= Long.parseLong(calendarTeamIdStr);
            }
            CalendarTeamMemberWorkItemDO calendarWorkItem = new CalendarTeamMemberWorkItemDO();
            calendarWorkItem.setTeamId(calendarTeamId);
            calendarWorkItem.setWorkitemId(workItem.getId());
            calendarWorkItem.setTenantId(authoredUser.getTenantId());
            calendarWorkItem.setWorkitemPerformerId(workItem.getPerformerId());
            calendarWorkItem.setWorkitemPerformerName(workItem.getPerformerName());
            log.info("assignWorkItemToMember--workitem-{}, teamId-{}", calendarWorkItem.getWorkitemId(),calendarTeamId);
            calendarTeamService.assignWorkItemToMember(authoredUser, calendarTeamId, Collections.singletonList(calendarWorkItem));
        }
    }

    /**
     * Syncs engine workitems into stored rows, ignoring overdue-backlog rows. A matched row is
     * updated and goes to the edit or closed list; an unmatched DTO is inserted and goes to the
     * added list. Stored rows with no matching DTO are left untouched.
     */
    private void updateWorkitem(BpmActivityStep bpmActivityStepInDB, BpmActivityStepDTO stepDTO,String workItemToTenantId, AuthoredUser user,
                                List<BpmActivityWorkitem> addWorkitemList, List<BpmActivityWorkitem> editWorkitemList,List<BpmActivityWorkitem> closedWorkitemList) {
        QueryWrapper<BpmActivityWorkitem> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("activity_step_id", bpmActivityStepInDB.getId()).ne("type",GlobalConstant.OVERDUE_BACKLOG_TYPE);
        List<BpmActivityWorkitem> workitemListInDB = bpmActivityWorkitemMapper.selectList(queryWrapper);
        for (BpmStepWorkitemDTO workitemDTO : stepDTO.getWorkitemList()) {
            BpmActivityWorkitem workitemInDB = null;
            // Linear search per DTO, so the cost grows with stored rows times incoming workitems.
            for (BpmActivityWorkitem wiInDB : workitemListInDB) {
                if (hasExistWorkItem(wiInDB, workitemDTO)) {
                    workitemInDB = wiInDB;
                    break;
                }
            }

            if (workitemInDB != null) {
                UserDTO userDTO = null;
                // Performer names are looked up through the user service and fall back to the raw
                // id, and to null when the id is empty.
                if (StringUtils.isNotEmpty(workitemDTO.getPerformerId())) {
                    userDTO = userService.query(workitemDTO.getPerformerId());
                }
                if (userDTO != null) {
                    workitemInDB.setPerformerName(userDTO.getName());
                }else{
                    workitemInDB.setPerformerName(workitemDTO.getPerformerId());
                }
                workitemInDB.setPerformerId(workitemDTO.getPerformerId());
                workitemInDB.setComment(workitemDTO.getComment());
                // A null reassign list is stored as an empty array, never as null.
                if (workitemDTO.getReassign() != null) {
                    workitemInDB.setReassign(JSONArray.fromObject(workitemDTO.getReassign(), jsonConfig));
                } else {
                    workitemInDB.setReassign(new JSONArray());
                }
                workitemInDB.setClosedTime(workitemDTO.getClosedTime());
                workitemInDB.setState(workitemDTO.getState());
                workitemInDB.setRowMoidfyTime(LocalDateTime.now());
                workitemInDB.setAgentPerformerId(workitemDTO.getAgentPerformerId());
                workitemInDB.setPerformerType(workitemDTO.getPerformerType());
                // The agent name is refreshed only for a non-empty agent id; clearing the agent id
                // keeps the previous agent name on the row.
                if (StringUtils.isNotEmpty(workitemDTO.getAgentPerformerId())) {
                    userDTO = userService.query(workitemDTO.getAgentPerformerId());
                    if (userDTO != null) {
                        workitemInDB.setAgentPerformerName(userDTO.getName());
                    }else{
                        workitemInDB.setAgentPerformerName(workitemDTO.getAgentPerformerId());
                    }
                }
                workitemInDB.setSubState(workitemDTO.getSubState());
                // Completed workitems get a CLOSE event. All others get an EDIT event and have
                // their action id cleared.
                if(!Objects.equals(workitemDTO.getState(), WorkitemState.COMPLETED.getValue())) {
                    workitemInDB.setActionId("");
                    editWorkitemList.add(workitemInDB);
                }else {
                    closedWorkitemList.add(workitemInDB);
                }
                bpmActivityWorkitemMapper.updateById(workitemInDB);
            } else {
                BpmActivityWorkitem workitem = insertBpmActivityWorkitem(bpmActivityStepInDB, workitemDTO, workItemToTenantId, user);
                addWorkitemList.add(workitem);
                checkAndAssignWorkItemToCalendarTeamMember(stepDTO,workitem,user);
            }
        }
    }

    /**
     * Rows match on the engine's workitem id alone, so two null ids also count as a match.
     */
    private boolean hasExistWorkItem(BpmActivityWorkitem workitemInDB, BpmStepWorkitemDTO workitemDTO) {
        if (Objects.equals(workitemInDB.getWorkitemId(), workitemDTO.getWorkitemId()))
            return true;
        return false;
    }

    /**
     * Maps reassign, add-task, re-execute and re-approval create types to their approval label;
     * any other type, including null, gives null.
     */
    private String getApprovalState(BpmStepWorkitemDTO workitemDTO) {
        if (Objects.equals(workitemDTO.getCreateType(), WorkitemCreateType.REASSIGN.getValue()))
            return "reassign";
        if (Objects.equals(workitemDTO.getCreateType(), WorkitemCreateType.ADDTASK.getValue()))
            return "add-task";
        if (Objects.equals(workitemDTO.getCreateType(), WorkitemCreateType.REEXECUTE.getValue()))
            return "reexecute";
        if (Objects.equals(workitemDTO.getCreateType(), WorkitemCreateType.REAPPROVAL.getValue()))
            return "reapproval";
        return null;
    }

    /**
     * Inserts the bpm activity and, for task-engine tasks, records a route detail. The original
     * backlog id defaults to 0 and throws on a non-numeric value. A task name found in the data
     * replaces the given activity name, both on the row and in the route detail.
     */
    private BpmActivity insertBpmActivity(BpmProcess bpmProcess, BpmActivityStepDTO activityStepDTO, String themeMapActivityName, LocalDateTime planEndTime, Task task, AuthoredUser user, boolean hasException) {
        Long originalBacklogId = 0L;
        if (activityStepDTO.getData() != null && activityStepDTO.getData().containsKey("originalBacklogId") && activityStepDTO.getData().get("originalBacklogId")!=null)
            originalBacklogId = Long.valueOf(activityStepDTO.getData().getString("originalBacklogId"));
        String taskName = processProjectService.getTaskName(activityStepDTO.getData());
        if(StringUtils.isNotEmpty(taskName))
            themeMapActivityName = taskName;
        BpmActivity bpmActivity = BpmActivity.builder()
                .id(SnowflakeIdWorker.getInstance().newId())
                .bpmProcessId(bpmProcess.getId())
                .processSerialNumber(activityStepDTO.getProcessSerialNumber())
                .activityId(activityStepDTO.getActivityId())
                .createTime(activityStepDTO.getCreateTime())
                .closedTime(activityStepDTO.getClosedTime())
                .bpmnType(activityStepDTO.getBpmnType())
                .state(activityStepDTO.getState())
                .performerId(null)
                .businessUnit((activityStepDTO.getData() != null && activityStepDTO.getData().containsKey("process_EOC"))
                        ? activityStepDTO.getData().getJSONObject("process_EOC") : null)
                .data(activityStepDTO.getData())
                .exception(hasException)
                .bpmSignReason(activityStepDTO.getBpmSignReason())
                .originalBacklogId(originalBacklogId)
                .taskUid(activityStepDTO.getTaskUid())
                .engineType(bpmProcess.getEngineType())
                .planEndTime(planEndTime)
                .sourceTaskUid(activityStepDTO.getSourceTaskUid())
                .activityName(activityStepDTO.getActivityName())
                .tmActivityName(themeMapActivityName)
                .taskType(activityStepDTO.getTaskType())
                .proxyToken((activityStepDTO.getData() != null && activityStepDTO.getData().containsKey("proxyToken")) ?
                        activityStepDTO.getData().getString("proxyToken") :null)
                .build();
        bpmActivityMapper.insert(bpmActivity);
        log.info("任务引擎生成路线start：{}",task.getEngineType());
        // Only tasks whose engine type equals the TaskEngine category get route details; other
        // engines skip this.
        if(BpmEngineCategoryEnum.TaskEngine.getCategory().equals(task.getEngineType())) {
            log.info("任务引擎生成路线activityStepDTO：{}",activityStepDTO);
            routeDetailService.addRouteDetail(activityStepDTO,bpmActivity.getId(),themeMapActivityName,task.getId(),user.getTenantId());
        }
        return bpmActivity;
    }

    /**
     * Inserts a step whose informer holds sign-before notices from the DTO and an empty sign-after
     * list. The important state is read from the data only when present. The step is stamped with
     * the tenant name of the context user.
     */
    private BpmActivityStep insertBpmActivityStep(BpmActivity bpmActivity, BpmActivityStepDTO activityStepDTO) {
        JSONArray performerIds = getPerformerIds(activityStepDTO);
        List<SignNotice> signBeforeNoticeList = buildSignBeforeNotice(activityStepDTO.getInformer());
        BpmActivityStepInformer informer = new BpmActivityStepInformer();
        informer.setSignBefore(signBeforeNoticeList);
        informer.setSignAfter(new ArrayList<>());
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        Integer imporantSate=null;
        if(activityStepDTO.getData().containsKey("atmcActivityImportantState")){
            imporantSate = activityStepDTO.getData().getInt("atmcActivityImportantState");
        }
        BpmActivityStep bpmActivityStep = BpmActivityStep.builder()
                .id(SnowflakeIdWorker.getInstance().newId())
                .activityId(bpmActivity.getId())
                .createTime(activityStepDTO.getCreateTime())
                .closedTime(activityStepDTO.getClosedTime())
                .tenantId(activityStepDTO.getTenantId())
                .bpmnType(activityStepDTO.getBpmnType())
                .bpmActivityId(activityStepDTO.getBpmActivityId())
                .bpmActivityName(activityStepDTO.getBpmActivityName())
                .bpmSignReason(activityStepDTO.getBpmSignReason())
                .state(activityStepDTO.getState())
                .subState(activityStepDTO.getSubState())
                .performerId(performerIds)
                .workitemList(JSONArray.fromObject(activityStepDTO.getWorkitemList(),jsonConfig))
                .informer(JSONObject.fromObject(informer,jsonConfig))
                .data(activityStepDTO.getData())
                .rowCreateTime(LocalDateTime.now())
                .bpmActivityOid(activityStepDTO.getBpmActivityOID())
                .signType(getSignType(activityStepDTO))
                .tenantName(authoredUser.getTenantName())
                .importantState(imporantSate)
                .build();
        // 有待办人时，把流入数据另存一份到 "<key>__waitting"
        if((bpmActivityStep.getData().containsKey("_in") || bpmActivityStep.getData().containsKey("_inName")) && !CollectionUtils.isEmpty(activityStepDTO.getWorkitemList())){
            // Example: with _inName "order", the value under data key "order" is also stored as
            // "order__waitting". Without _inName, the "_in" value is copied to "_in__waitting".
            // This copy is made only when the step has workitems.
            if(bpmActivityStep.getData().containsKey("_inName"))
                bpmActivityStep.getData().put(bpmActivityStep.getData().getString("_inName")+"__waitting",bpmActivityStep.getData().get(bpmActivityStep.getData().getString("_inName")));
            else
                bpmActivityStep.getData().put("_in__waitting",bpmActivityStep.getData().get("_in"));
        }
        bpmActivityStepMapper.insert(bpmActivityStep);
        return bpmActivityStep;
    }

    /**
     * Returns an empty list when the informer map is empty or has no sign-after ids, so callers
     * never receive null.
     */
    private List<SignNotice> buildSignAfterNotice(Map<String, List<String>> informer) {
        List<SignNotice> afterSignNoticeInfo = new ArrayList<>();
        if (MapUtils.isNotEmpty(informer) && CollectionUtils.isNotEmpty(informer.get(SIGN_AFTER))) {
            afterSignNoticeInfo.addAll(buildSignNoticeInfo(informer.get(SIGN_AFTER)));
        }
        return afterSignNoticeInfo;
    }

    /**
     * Same as the sign-after builder, but for the sign-before key, and used only when a step is
     * first inserted.
     */
    private List<SignNotice> buildSignBeforeNotice(Map<String, List<String>> informer) {

        List<SignNotice> beforeSignNoticeInfo = new ArrayList<>();

        if (MapUtils.isNotEmpty(informer) && CollectionUtils.isNotEmpty(informer.get(SIGN_BEFORE))) {

            beforeSignNoticeInfo.addAll(buildSignNoticeInfo(informer.get(SIGN_BEFORE)));
        }
        return beforeSignNoticeInfo;
    }

    /**
     * Each performer id becomes one notice stamped with the current time. Its name comes from the
     * user service and falls back to the id, so unknown users still get a notice.
     */
    private List<SignNotice> buildSignNoticeInfo(List<String> performerIds) {
        List<SignNotice> signNoticeList = new ArrayList<>(performerIds.size());
        for (String performerId : performerIds) {
            UserDTO userDTO = userService.query(performerId);
            signNoticeList.add(SignNotice.builder().userId(performerId).userName(userDTO == null ? performerId : userDTO.getName()).sendTime(LocalDateTime.now()).build());
        }
        return signNoticeList;
    }

    /**
     * Only the exact SIGNOR or SIGNAND names select those kinds; any other approve type, including
     * null, is stored as SINGLE.
     */
    private Integer getSignType(BpmActivityStepDTO activityStepDTO) {
        if (Objects.equals(SignCategory.SIGNOR.getName(), activityStepDTO.getBpmnApproveType())) {
            return SignCategory.SIGNOR.getValue();
        } else if(Objects.equals(SignCategory.SIGNAND.getName(), activityStepDTO.getBpmnApproveType())) {
            return SignCategory.SIGNAND.getValue();
        } else {
            return SignCategory.SINGLE.getValue();
        }
    }

    /**
     * Returns null when the step has no workitems, but an empty array when every performer id is
     * blank. For example, ids "u1", "" and "u2" give ["u1","u2"].
     */
    private JSONArray getPerformerIds(BpmActivityStepDTO activityStepDTO) {
        JSONArray performerIds = null;
        if (!CollectionUtils.isEmpty(activityStepDTO.getWorkitemList())) {
            performerIds = new JSONArray();
            for (BpmStepWorkitemDTO workItem : activityStepDTO.getWorkitemList()) {
                if(!StringUtils.isEmpty(workItem.getPerformerId()))
                    performerIds.add(workItem.getPerformerId());
            }
        }
        return performerIds;
    }

    /**
     * Inserts one workitem row with names resolved through the user service, approval state
     * derived from the create type, group id 0 and the chosen target tenant.
     */
    private BpmActivityWorkitem insertBpmActivityWorkitem(BpmActivityStep step, BpmStepWorkitemDTO workitemDTO,String workItemToTenantId, AuthoredUser user) {

        UserDTO userDTO = null;
        if (StringUtils.isNotEmpty(workitemDTO.getPerformerId())) {
            userDTO = userService.query(workitemDTO.getPerformerId());
        }
        UserDTO agentUserDTO = null;
        // When the agent is the performer, including both being null, the performer lookup is
        // reused instead of a second query.
        if (Objects.equals(workitemDTO.getPerformerId(), workitemDTO.getAgentPerformerId())) {
            agentUserDTO = userDTO;
        } else if (StringUtils.isNotEmpty(workitemDTO.getAgentPerformerId())) {
            agentUserDTO = userService.query(workitemDTO.getAgentPerformerId());
        }
        BpmActivityWorkitem workitem = BpmActivityWorkitem.builder()
                .id(SnowflakeIdWorker.getInstance().newId())
                .activityStepId(step.getId())
                .createTime(workitemDTO.getCreateTime())
                .closedTime(workitemDTO.getClosedTime())
                .performerId(workitemDTO.getPerformerId())
                .performerName(userDTO == null ? workitemDTO.getPerformerId() : userDTO.getName())
                .workitemId(workitemDTO.getWorkitemId())
                .comment(workitemDTO.getComment())
                .state(workitemDTO.getState())
                .subState(workitemDTO.getSubState())
                .reassign(workitemDTO.getReassign() == null ? JSONArray.fromObject(new ArrayList(),jsonConfig) : JSONArray.fromObject(workitemDTO.getReassign(),jsonConfig))
                .agentPerformerId(workitemDTO.getAgentPerformerId())
                .agentPerformerName(agentUserDTO == null ? workitemDTO.getAgentPerformerId() : agentUserDTO.getName())
                .performerType(workitemDTO.getPerformerType())
                .approvalState(getApprovalState(workitemDTO))
                .createType(workitemDTO.getCreateType())
                .rowCreateTime(LocalDateTime.now())
                .rowMoidfyTime(LocalDateTime.now())
                .fromWorkitemId(workitemDTO.getFromWorkitemId())
                .groupId(0L)
                .targetTenantId(workItemToTenantId)
                .commonPerformerId(workitemDTO.getCommonPerformerId())
                .build();
        bpmActivityWorkitemMapper.insert(workitem);
        return workitem;
    }

    /**
     * The range is inclusive at both ends, from COMPLETED to CLOSED; a null state throws on
     * unboxing.
     */
    private boolean activityIsCompleteState(Integer activityState) {
        return activityState >= ActivityState.COMPLETED.getValue()
                && activityState <= ActivityState.CLOSED.getValue();
    }

    /**
     * Closing through this service is refused with a business error for every input.
     */
    @Override
    public String closeActivity(BpmActivityClosedDTO bpmActivityClosedDTO, AuthoredUser user) {
        throw ErrorCodeEnum.TASK_NEED_TE_MANUALLY_CLOSED.getBusinessException();
    }

    /**
     * Deletes forecast steps one row at a time; an activity without forecast steps does nothing.
     */
    private void deleteForecastStep(Long bpmActivitySqlId) {
        List<Long> stepIdList = bpmActivityStepMapper.selectForecastStepIdByBpmActivityId(bpmActivitySqlId);
        for (Long stepId : stepIdList) {
            bpmActivityStepMapper.deleteById(stepId);
        }
    }

    /**
     * Both values must match exactly, BUSINESS pattern and SOLVE category; the "NONE" defaults
     * stored for missing values never match.
     */
    private boolean hasException(ActivityDefine activityDefine){

        return Objects.equals(activityDefine.getTmPattern(), TmTaskPatternEnum.BUSINESS.getValue())
                && Objects.equals(activityDefine.getTmCategory(), TmTaskCategoryEnum.SOLVE.getValue());

    }

    /**
     * Returns false for a null step and true when there is no source task uid. Otherwise it
     * returns true only if a bpm activity with that source uid exists under the same process
     * serial number, fetching just its id with limit 1.
     */
    public boolean hasSourceTaskUid(BpmActivityStepDTO stepDTO){
        if(stepDTO!=null){
            if(StringUtils.isNotBlank(stepDTO.getSourceTaskUid())){
                QueryWrapper<BpmActivity> queryWrapper = new QueryWrapper<>();
                queryWrapper.eq("process_serial_number",stepDTO.getProcessSerialNumber())
                        .eq("task_uid",stepDTO.getSourceTaskUid())
                        .select("id")
                        .last(" limit 1");
                BpmActivity activity = bpmActivityMapper.selectOne(queryWrapper);
                return activity!=null;
            }else{
                //非回退
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a CLOSE group operation for the bpm activity with the IM business key, which may be
     * empty when the step data had none.
     */
    private void sendBacklogGroupMq(AuthoredUser user,BpmActivity bpmActivity,String businessKey){
        EventFlowBacklogGroupDTO model = new EventFlowBacklogGroupDTO();
        model.setBpmActivitySqlId(bpmActivity.getId());
        model.setBusinessKey(businessKey);
        model.setType(EventFlowMqTypeEnum.flowBacklog);
        model.setFlowUser(user);
        model.setOperation(PtmMqOperation.CLOSE);
        eventSendService.sendEventMqMessage(JsonUtils.objectToString(model));
    }
}
