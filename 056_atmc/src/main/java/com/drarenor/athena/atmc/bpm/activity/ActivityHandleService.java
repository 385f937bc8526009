/*
 * Turns BPM engine step notifications into local process records, workitems, backlogs, events and
 * event-flow MQ messages. For each non-forecast step, processActivityStep resolves the process,
 * the activity definition, the task and the activity. It then picks one of five cases: redo,
 * re-approval, reassignment, new step, or update of a stored step. The matching BpmActivity,
 * BpmActivityStep, workitem and backlog rows are written, and the chosen case fills local add,
 * edit and closed lists. After the writes it recalculates the activity state, posts bus events,
 * and sends MQ messages for each workitem in those lists. Forecast steps are stored in a second
 * pass, closeActivity completes an activity, and getMergeTaskKey builds a lock key for merged
 * workitems.
 */
package com.drarenor.athena.atmc.bpm.activity;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryService;
import com.drarenor.athena.atmc.backlog.CloseBacklogService;
import com.drarenor.athena.atmc.backlog.CreateBacklogService;
import com.drarenor.athena.atmc.backlog.impl.TodoBacklogQueryService;
import com.drarenor.athena.atmc.bpm.ActivitySubState;
import com.drarenor.athena.atmc.bpm.domain.BacklogTeamDTO;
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
import com.drarenor.athena.atmc.common.domain.bpm.BpmWorkitemReassignDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.ActivityWorkitemSubState;
import com.drarenor.athena.atmc.common.enums.SignCategory;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import com.drarenor.athena.atmc.common.enums.WorkitemState;
import com.drarenor.athena.atmc.common.service.bpm.BpmActivityService;
import com.drarenor.athena.atmc.common.service.bpmworkitemappendix.BpmWorkitemAppendixService;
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
import com.drarenor.athena.atmc.enentbus.TaskEvent;
import com.drarenor.athena.atmc.event.EventFlowActivityBkDTO;
import com.drarenor.athena.atmc.event.EventFlowBacklogGroupDTO;
import com.drarenor.athena.atmc.event.EventFlowSummaryDTO;
import com.drarenor.athena.atmc.event.service.EventSendService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.bpm.BpmService;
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
import com.drarenor.athena.atmc.project.service.ProjectHandleService;
import com.drarenor.athena.atmc.route.service.RouteDetailService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.eventbus.AsyncEventBus;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Internal class for handle bpm activity steps
 */
@Service
public class ActivityHandleService implements IActivityHandleService {

    /**
     * Both log and logger are loggers for this class, and both are used below; the choice between
     * them changes only which variable name a statement uses.
     */
    private final static Logger log = LoggerFactory.getLogger(ActivityHandleService.class);

    /**
     * Key of the notice list for users told when a step is created; it appears in the incoming
     * informer map and in the informer JSON stored on each step.
     */
    private static final String SIGN_BEFORE = "signBefore";

    /**
     * Key of the notice list for users told when a step completes; only the incoming informer map
     * is read with it, while the stored informer gets its signAfter list from
     * setInformerSignAfterProperty.
     */
    private static final String SIGN_AFTER = "signAfter";

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private ActivityMapper activityMapper;

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private TodoBacklogQueryService todoBacklogQueryService;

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
     * Every DTO-to-JSONArray and DTO-to-JSONObject conversion in this class passes this config, so
     * stored step workitems, reassign arrays and informers are all serialised the same way.
     */
    @Autowired
    private JsonConfig jsonConfig;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private UserService userService;

    @Autowired
    private BpmService bpmService;

    /**
     * Supplies the planned start and end times and the display task name that are read out of the
     * step's data object.
     */
    @Autowired
    private BpmProcessProjectServiceImpl processProjectService;

    @Autowired
    private AuxiliaryService auxiliaryService;

    @Autowired
    private RouteDetailService routeDetailService;

    /**
     * Sign notices are not sent immediately but queued through this service with a delay argument.
     */
    @Resource
    private DelayMessageService delayMessageService;

    @Autowired
    private BpmActivityService bpmActivityService;
    @Autowired
    private CalendarTeamService calendarTeamService;

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private CloseBacklogService closeBacklogService;

    @Autowired
    private BpmWorkitemAppendixService bpmWorkitemAppendixService;

    @Autowired
    private ProjectHandleService projectHandleService;

    @Autowired
    private EventSendService eventSendService;

    private static final Logger logger = LoggerFactory.getLogger(ActivityHandleService.class);

    /**
     * Non-forecast steps go first and forecast steps second, so a forecast step's BpmActivity
     * lookup can find a row that an earlier step in the same batch has just inserted.
     */
    @Override
    public void changed(List<BpmActivityStepDTO> bpmActivityStepDTOList) {
        // The user is read from the auth context once and passed to every step;
        // insertBpmActivityStep still reads the tenant name from the context on its own.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        for (BpmActivityStepDTO activityStepDTO : bpmActivityStepDTOList) {
            // State is compared with Integer.equals against the forecast value, so only an exact
            // match is held back for the second loop.
            if (!activityStepDTO.getState().equals(ActivityState.FORECAST.getValue())) {
                processActivityStep(activityStepDTO, authoredUser);
            }
        }

        // Forecast steps get only a stored step row here: no workitems, backlogs or events.
        for (BpmActivityStepDTO activityStepDTO : bpmActivityStepDTOList) {
            if (activityStepDTO.getState().equals(ActivityState.FORECAST.getValue())) {
                processForecastStep(activityStepDTO);
            }
        }
    }

    /**
     * Handles one non-forecast step end to end: writes, then the activity state roll-up, then bus
     * events, then MQ messages.
     */
    private void processActivityStep(BpmActivityStepDTO activityStepDTO, AuthoredUser user) {
        /*
         * 如果是未激活状态，并且没有代办信息对象
         */
        if (Objects.equals(activityStepDTO.getState(), 0)
                && CollectionUtils.isEmpty(activityStepDTO.getWorkitemList())
                && Objects.equals(activityStepDTO.getBpmnType(),"UserTask")) {
            // An inactive UserTask (state 0) with no workitems writes nothing and posts no event;
            // any other bpmnType in state 0 continues.
            return;
        }
        // The BPM activity OID is the key for every later lookup of a stored step (redo,
        // re-approval, reassign and update checks), so a step without one is rejected with the
        // serial number and BPM activity id in the error.
        if (StringUtils.isEmpty(activityStepDTO.getBpmActivityOID())) {
            throw ErrorCodeEnum.TASK_BPMACTIVITYOID_EMPTY.getBusinessExceptionWithArgs(
                    activityStepDTO.getProcessSerialNumber(),
                    activityStepDTO.getBpmActivityId());
        }

        // A missing process is an error, while a missing activity definition below returns quietly
        // with nothing written.
        BpmProcess bpmProcess = bpmProcessMapper.getByTenantIdAndProcessSerialNumber(activityStepDTO.getTenantId(),
                activityStepDTO.getProcessSerialNumber());
        if (bpmProcess == null) {
            String langMessage = messageUtils.getMessage("exception.process.instance.not.find");
            String message = String.format(langMessage, activityStepDTO.getProcessSerialNumber());
            throw BusinessException.create(message);
        }
        // The definition is matched on tm task id, activity id and composition id of the process.
        ActivityDefine activityDefine = activityDefineMapper.selectByTaskIdAndActivityId(bpmProcess.getTmTaskId(),
                activityStepDTO.getActivityId(), bpmProcess.getCompositionId());
        if (activityDefine == null) {
            return;
        }
        // All the remaining work sits inside the null check below, so a step whose task or
        // activity row is missing writes nothing and posts no event.
        Task task = taskMapper.selectById(bpmProcess.getTaskId());
        Activity activity = activityMapper.getByProcessIdAndActivityDefineId(bpmProcess.getId(), activityDefine.getId());
        if (task != null && activity != null) {
            // 用工时数据更新节点的计划起止时间
            Map<String, LocalDateTime> dueTime = this.processProjectService.getTaskTime(activityStepDTO.getData());
            // Planned times are replaced only when the step data yields a non-empty map. The new
            // end time is also the value addWorkitem uses for merge grouping and that
            // getMergeTaskKey puts in its lock key.
            if (MapUtils.isNotEmpty(dueTime)) {
                activity.setStartTime(dueTime.get("startTime"));
                activity.setEndTime(dueTime.get("endTime"));
                activityMapper.updateById(activity);
            }
            // True only when the data carries "success" set to false.
            boolean hasException = hasException(activityStepDTO);
            // The mapped state is what the redo and new-activity branches write to the activity;
            // the roll-up further down may overwrite it with the lowest BpmActivity state.
            ActivityState activityState = ActivityState.fromInt(activityStepDTO.getState());
            // PARTCOMPLETED, and EXECUTEING with a NORMAL sub-state, are both collapsed to
            // EXECUTEING; for example, a step in PARTCOMPLETED is written to the activity as
            // EXECUTEING.
            if (activityState != null && (activityState.getValue().equals(ActivityState.PARTCOMPLETED.getValue()) || (activityStepDTO.getSubState() != null && activityState.getValue().equals(ActivityState.EXECUTEING.getValue()) && activityStepDTO.getSubState().intValue() == ActivitySubState.NORMAL.getValue().intValue()))) {
                activityState = ActivityState.EXECUTEING;
            }
            // The exception flag is only ever set here, never cleared, so a later successful step
            // does not reset it.
            if(hasException){
                activity.setException(true);
            }
            // The activity is written even when nothing changed, which persists the exception flag
            // set just above.
            activityMapper.updateById(activity);

            // Each optional value defaults to an empty string, so the later isNotEmpty and equals
            // checks treat a missing key the same as an empty one.
            JSONObject jsonObject = activityStepDTO.getData();
            String plan = "";
            String targetTenantId = "";
            String targetTenantSid = "";
            String actualPerformId = "";
            String targetTenantName="";
            // Stays Normal unless an email REPLY step resolves a different appendix type from its
            // contacts.
            WorkitemAppendixType workitemAppendixType = WorkitemAppendixType.Normal;
            if (jsonObject.containsKey("plan")) {
                plan = jsonObject.getString("plan");
            }
            if (jsonObject.containsKey("customTenantId")) {
                targetTenantId = jsonObject.getString("customTenantId");
            }
            if (jsonObject.containsKey("customTenantSid")) {
                targetTenantSid = jsonObject.getString("customTenantSid");
            }
            if (jsonObject.containsKey("actualPerformId")) {
                actualPerformId = jsonObject.getString("actualPerformId");
            }
            if (jsonObject.containsKey("customTenantName")) {
                targetTenantName = jsonObject.getString("customTenantName");
            }
            // isExternal is 1 only for plan values email, card or detect; for example, "card"
            // gives 1 and "" gives 0.
            List<String> planList = new ArrayList<>();
            planList.add("email");
            planList.add("card");
            planList.add("detect");
            int isExternal = StringUtils.isNotEmpty(plan) && planList.contains(plan) ? 1 : 0;

			// 若跨部門派發的plan值為空，改爲對plan做賦值
			if (StringUtils.isEmpty(plan) && jsonObject.containsKey("emailMessage")) {
				// This runs after isExternal was computed, so a step with an emailMessage and an
				// empty plan now has plan "email" and takes the email paths below, but isExternal
				// stays 0.
				plan = "email";
			}

            // Workitems go to the step's own tenant unless the email REPLY lookup or
            // customTenantId below names another tenant.
            String workItemToTenantId = activityStepDTO.getTenantId();
            String commonTenantUserId = null;
            JSONObject emailMessage;

            // 物件委托-页签检查
            if (Objects.equals(plan, "email") && jsonObject.containsKey("emailMessage")) {
                // Only REPLY-category definitions resolve the email contacts; other email steps
                // keep the step's tenant and do not fall through to customTenantId.
                if (Objects.equals(activityDefine.getTmCategory(), "REPLY")) {
                    emailMessage = jsonObject.getJSONObject("emailMessage");
                    // The appendix type is decided from the current user's tenant, the contacts
                    // string and the task's tm task id. Only a Normal result goes on to look up a
                    // target tenant and user.
                    workitemAppendixType = bpmActivityService.getEmailType(user.getTenantId(), (String) emailMessage.get("contacts"), task.getTmTaskId());
                    if (workitemAppendixType == WorkitemAppendixType.Normal) {
                        String address = emailMessage.getString("contacts");
                        // The map gives the target tenant under "workItemToTenantId" and the
                        // shared user under "commonTenantUserId". The DTO's performer is updated
                        // before any workitem is built from it.
                        Map<String, String> tenantAuthUserMap = bpmActivityService.getTargetTenantAndUser(user, address, "");

                        // A null or empty map leaves the workitems on the step's tenant and the
                        // performer unchanged.
                        if (tenantAuthUserMap != null && tenantAuthUserMap.size() > 0) {
                            workItemToTenantId = tenantAuthUserMap.get("workItemToTenantId");
                            commonTenantUserId = tenantAuthUserMap.get("commonTenantUserId");
                            bpmActivityService.updateEmailPerformerId(activityStepDTO, commonTenantUserId);
                        }
                    }
                }
            } else if (StringUtils.isNotEmpty(targetTenantId)) {
                // customTenantId is used only when the email REPLY path was not taken.
                workItemToTenantId = targetTenantId;
            }
            // Detect plans are passed through to backlog creation as a flag.
            boolean isDetect = "detect".equals(plan);
            List<String> relatedUsers = new ArrayList<>();
            // relatedUsers is taken as the raw JSON array and is only forwarded in the group MQ
            // for a new step.
            if (activityStepDTO.getData().containsKey("relatedUsers")) {
                relatedUsers = activityStepDTO.getData().getJSONArray("relatedUsers");
            }
            // The IM business key goes to the group MQ for a new step and to closeActivity when
            // the activity is closed below.
            String businessKey = "";
            if (activityStepDTO.getData().containsKey("imBusinessKey")) {
                businessKey = activityStepDTO.getData().getString("imBusinessKey");
            }
            String tenantName = user.getTenantName();
            // Set only in the branch where no step with this OID was stored yet. The email event
            // and the auxiliary handling after the bus event depend on it.
            boolean isNewStep = false;
            /*
             * Activity与BPM Step所处的状态不同
             * 这里以Activity分析来决定建哪一种待办及处理动作
             */

            BpmActivity bpmActivity = null;
            // These stay null in the reassignment branch; code after the branches checks the step
            // state first or, in sendBkMq, checks for null.
            BpmActivityStep bpmActivityStep = null;
            BacklogTeamDTO backlogTeamDTO =null;
            Backlog backlog = null;
            boolean isInsertBpmActivityStep = false;
            // Helper methods fill these lists and the code after the branches reads them.
            // addWorkitemList gets ADD events and MQ, mqttAddWorkitemList gets MQTT ADD events,
            // editWorkItemList gets EDIT events, and closedWorkItemList gets CLOSE events.
            List<BpmActivityWorkitem> addWorkitemList = new ArrayList<>();
            List<BpmActivityWorkitem> mqttAddWorkitemList = new ArrayList<>();
            List<BpmActivityWorkitem> editWorkItemList = new ArrayList<>();
            List<BpmActivityWorkitem> closedWorkItemList = new ArrayList<>();

            // isReExecute also rewrites sub-states on the last activity's workitems as a side
            // effect. A redo always creates a fresh BpmActivity and step, even when an older
            // BpmActivity for the same activity id exists.
            if (isReExecute(bpmProcess.getId(), activityStepDTO)) {
                /*
                 * 重做(退回或打回)
                 */
                bpmActivity = insertBpmActivity(bpmProcess, activityStepDTO, activity.getEndTime(), task, activityDefine, user);
                // The new step is inserted before its workitems because each workitem stores the
                // step id.
                bpmActivityStep = insertBpmActivityStep(bpmActivity, activityStepDTO);
                isInsertBpmActivityStep = true;
                // Workitems made here carry approval state "reexecute"; the returned backlog is
                // only set when the step qualified for one.
                backlogTeamDTO = this.addWorkitem(user, task, activityDefine, bpmActivity, activityStepDTO, activity, bpmActivityStep, "reexecute", targetTenantId,
                        tenantName, isExternal, isDetect, actualPerformId, workItemToTenantId, addWorkitemList, mqttAddWorkitemList, workitemAppendixType);
                backlog = backlogTeamDTO.getBacklog();
                sendSignBeforeNotice(user, bpmActivityStep, backlog);
                // Clearing the actual end time reopens an activity that had already finished
                // before this redo.
                activity.setState(activityState.getValue());
                activity.setActualStartTime(activityStepDTO.getCreateTime());
                activity.setActualEndTime(null);
                activityMapper.updateById(activity);

            } else {
                // BPM Engine创建Activity未完毕，BPM Step已经激活
                bpmActivity = getBpmActivity(activityStepDTO.getTenantId(), activityStepDTO.getProcessSerialNumber(), activityStepDTO.getActivityId());
                // A missing BpmActivity means the engine's activity has not been recorded yet. One
                // is created, and the activity takes state, actual times and data from this step.
                if (bpmActivity == null) {
                    bpmActivity = insertBpmActivity(bpmProcess, activityStepDTO, activity.getEndTime(), task, activityDefine, user);
                    activity.setState(activityState.getValue());
                    activity.setActualStartTime(activityStepDTO.getCreateTime());
                    activity.setActualEndTime(activityStepDTO.getClosedTime());
                    activity.setData(activityStepDTO.getData());
                    activityMapper.updateById(activity);
                } else {
                    // BPM Activity一定存在
                    if( hasException){
                        // For an existing BpmActivity only the exception flag can change; its
                        // state and closed time are written back as stored.
                        bpmActivity.setException(true);
                    }
                    // After this write, forecast steps stored under the activity are deleted,
                    // because the activity is now active.
                    bpmActivityMapper.updateBpmActivityState(bpmActivity.getId(),
                            bpmActivity.getState(),
                            bpmActivity.getClosedTime(),
                            bpmActivity.isException()
                    );

                    // Activity已经激活，有可能注入了一个预知事件，需要删除
                    deleteForecastStep(bpmActivity.getId());
                }

                // BPM Engine未完毕，BPM Step新增另一个步骤，多实例情境会发生
                // Inject BPM Step
                if (isReapproval(bpmProcess.getId(), activityStepDTO)) {
                    /*
                     * 驳回
                     */
                    bpmActivityStep = insertBpmActivityStep(bpmActivity, activityStepDTO);
                    // A re-approval adds a new step under the existing BpmActivity, and its
                    // workitems carry approval state "reapproval".
                    isInsertBpmActivityStep = true;
                    backlogTeamDTO = this.addWorkitem(user, task, activityDefine, bpmActivity, activityStepDTO,
                            activity, bpmActivityStep, "reapproval", targetTenantId,
                            tenantName, isExternal, isDetect, actualPerformId, workItemToTenantId, addWorkitemList, mqttAddWorkitemList, workitemAppendixType);
                    backlog = backlogTeamDTO.getBacklog();
                    sendSignBeforeNotice(user, bpmActivityStep, backlog);
                } else if (isReassign(bpmActivity.getBpmProcessId(), activityStepDTO)) {
                    /*
                     * 转交
                     */
                    BpmActivityStep bpmActivityStepInDB = bpmActivityStepMapper.selectByBpmActivityOID(bpmActivity.getBpmProcessId(),
                            activityStepDTO.getBpmActivityOID());
                    // The stored workitem JSON is replaced with the incoming one, including the
                    // new reassign OIDs. A repeat of the same message therefore no longer counts
                    // as a reassignment in isReassign.
                    bpmActivityStepInDB.setPerformerId(getPerformerIds(activityStepDTO));
                    bpmActivityStepInDB.setWorkitemList(JSONArray.fromObject(activityStepDTO.getWorkitemList(), jsonConfig));
                    bpmActivityStepInDB.setModifyDate(LocalDateTime.now());
                    bpmActivityStepMapper.updateById(bpmActivityStepInDB);
                    // Workitems matching the incoming list are updated in place; unmatched ones
                    // are inserted and land in the add lists.
                    List<BpmActivityWorkitem> workitemList = this.updateReassignWorkitem(bpmActivityStepInDB, activityStepDTO, workItemToTenantId, user, addWorkitemList,
                            editWorkItemList, closedWorkItemList, mqttAddWorkitemList);

                    // Backlog performer and approval state follow the reassignment.
                    this.updateReassignBacklog(user, bpmActivityStepInDB, activityStepDTO);
                    // A failed group MQ is only logged, so the writes above and the events below
                    // still go ahead.
                    try {
                        this.sendBacklogGroupMq(user, bpmActivity, workitemList);
                    } catch (Exception e) {
                        log.warn(e.getMessage(), e);
                    }
                } else {
                    // Neither redo nor re-approval nor reassignment: the step is either new or an
                    // update of a stored one, keyed by OID.
                    bpmActivityStep = bpmActivityStepMapper.selectByBpmActivityOID(bpmActivity.getBpmProcessId(),
                            activityStepDTO.getBpmActivityOID());
                    // No stored step means a plain new step.
                    if (bpmActivityStep == null) {
                        isNewStep = true;
                        bpmActivityStep = this.insertBpmActivityStep(bpmActivity, activityStepDTO);
                        isInsertBpmActivityStep = true;
                        // BPM activity ids containing "-ADD-" produce workitems with approval
                        // state "add-task"; all others get an empty approval state.
                        backlogTeamDTO = this.addWorkitem(user, task, activityDefine, bpmActivity, activityStepDTO, activity, bpmActivityStep,
                                isAddTask(activityStepDTO) ? "add-task" : "", targetTenantId,
                                tenantName, isExternal, isDetect, actualPerformId, workItemToTenantId, addWorkitemList, mqttAddWorkitemList, workitemAppendixType);
                        backlog = backlogTeamDTO.getBacklog();
                        sendSignBeforeNotice(user, bpmActivityStep, backlog);
                        try {
                            // Reads back every workitem of the new step, including a newly created
                            // merge main workitem, which also stores this step id.
                            List<BpmActivityWorkitem> workitemList = this.bpmActivityWorkitemMapper.selectAllByStepSqlId(bpmActivityStep.getId());
                            // 判断 是否 为多待办，即 会签节点
                            boolean activetyStepFalg = bpmActivityStepMapper.countByActivityId(bpmActivity.getId()) > 1;
                            // The needCreateTeam value sent is true when addWorkitem reported no
                            // team needed (for example, a merge into an existing main workitem) or
                            // when the activity already has more than one step.
                            this.sendBacklogGroupMq(user, bpmActivity, workitemList, !backlogTeamDTO.isNeedCreateTeam() || activetyStepFalg, bpmActivityStep,
                                    relatedUsers, isExternal, plan, targetTenantSid, targetTenantName, businessKey, PtmMqOperation.ADD);
                        } catch (Exception e) {
                            log.warn(e.getMessage(), e);
                        }
                    } else {
                        /*
                         * 转派后面一人先执行completed或是2人以上会签先一人通过同时另一人转派
                         */
                        List<BpmActivityWorkitem> workitemList = this.updateReassignWorkitem(bpmActivityStep, activityStepDTO, workItemToTenantId, user, addWorkitemList,
                                editWorkItemList, closedWorkItemList, mqttAddWorkitemList);

                        // Updates of a stored step go through the same workitem matching as
                        // reassignment, so performer changes and state changes share one code
                        // path.
                        try {
                            this.sendBacklogGroupMq(user, bpmActivity, workitemList);
                        } catch (Exception e) {
                            log.warn(e.getMessage(), e);
                        }
                        // Completion closes the step's backlogs and special workitems. It also
                        // records the completion-time notices on the step, keeping the
                        // creation-time list already stored there.
                        if (activityIsCompleteState(activityStepDTO.getState())) {
                            bpmActivityService.closedBackLogByBpmStepId(bpmActivityStep.getId());
                            /*
                             * 会签类型(或签、并签)
                             */
                            bpmActivityService.closeSpecialWorkitemByBpmStepId(bpmActivityStep.getId());
                            // State and closed time are set on the entity, but
                            // updateBpmActivityStep below overwrites them from the same DTO values
                            // before saving.
                            bpmActivityStep.setState(activityStepDTO.getState());
                            bpmActivityStep.setClosedTime(activityStepDTO.getClosedTime());
                            // Each informer user id is looked up to fill the notice's user name.
                            List<SignNotice> signAfterNoticeList = buildSignAfterNotice(activityStepDTO.getInformer());
                            BpmActivityStepInformer informer = setInformerSignAfterProperty(bpmActivityStep, signAfterNoticeList);
                            bpmActivityStep.setInformer(JSONObject.fromObject(informer, jsonConfig));

                            // The notice is queued after the informer JSON has been updated on the
                            // entity, but before the step row is saved.
                            sendSignAfterNotice(user, bpmActivityStep, signAfterNoticeList);
                        }
                        // Saving the step replaces its workitem JSON and performer list; its data
                        // is replaced only while the step is not complete.
                        this.updateBpmActivityStep(bpmActivityStep, activityStepDTO);
                        // Backlogs are closed per performer from the incoming workitem states.
                        this.updateBacklogState(bpmActivityStep, activityStepDTO.getWorkitemList());
                    }
                }
            }
            // For or-sign steps, completion closes the step's other workitems as well. Those
            // workitems join the closed list so they get CLOSE events below.
            if (activityIsCompleteState(activityStepDTO.getState()) && bpmActivityStep.getSignType().equals(SignCategory.SIGNOR.getValue())) {
                closedWorkItemList.addAll(this.closeBacklogService.closeSingOrWorkitemByBpmStepId(bpmActivityStep.getId()));
            }

            // The whole activity is closed only when the step's activity id equals its BPM
            // activity id. A step whose BPM activity id differs from the activity id, such as an
            // added sub-step, completes without closing the activity.
            if (activityIsCompleteState(activityStepDTO.getState()) &&
                    Objects.equals(activityStepDTO.getActivityId(), activityStepDTO.getBpmActivityId())) {
                BpmActivityClosedDTO bpmActivityClosedDTO = new BpmActivityClosedDTO();
                bpmActivityClosedDTO.setProcessSerialNumber(activityStepDTO.getProcessSerialNumber());
                bpmActivityClosedDTO.setActivityId(activityStepDTO.getActivityId());
                bpmActivityClosedDTO.setBusinessKey(businessKey);
                // closeActivity persists the activity through its own copy of the row, so it is
                // read again here to stop the roll-up below from writing back the stale state.
                this.closeActivity(bpmActivityClosedDTO, user, closedWorkItemList);
                activity = activityMapper.selectById(activity.getId());
            }

            // Runs after the closures above, so a merge main workitem closes only once all steps
            // in its group are finished.
            if (activityIsCompleteState(activityStepDTO.getState())) {
                this.processMergeWorkitem(bpmActivityStep.getId(), closedWorkItemList);
            }
            /*
             * 更新task的修改时间
             */
            taskMapper.updateModifyDate(task.getId());

            // The activity state is the lowest state among all BpmActivity rows for this process
            // and tm activity; for example, states 1 and 3 give 1. An open redo row therefore
            // keeps the activity below the state of its finished predecessor.
            List<Integer> stateList = bpmActivityMapper.selectStateByProcessIdAndTmActivityId(bpmProcess.getProcessSerialNumber(),
                    activityDefine.getTmActivityId());
            // With no rows the activity keeps whatever state the branches above gave it.
            if (stateList.size() > 0) {
                Optional<Integer> minValue = stateList.stream().min(Comparator.comparingInt(Integer::intValue));
                if (minValue.isPresent()) {
                    activity.setState(minValue.get());
                    activity.setActivityState(ActivityState.fromInt(minValue.get()));
                } else {
                    activity.setState(-1);
                    activity.setActivityState(ActivityState.fromInt(-1));
                }
                activityMapper.updateById(activity);
            }
            // 所有前驱分支节点关闭 则起始节点状态置为结束
            updatePreActivityStatusAsCompleted(activity);
            // The activity event carries the step, the backlog and the add list. It is posted on
            // the asynchronous bus, so listeners run after this method has moved on.
            ActivityEventDTO activityEventDTO = ActivityEventDTO.builder().activity(activity).bpmActivityStep(bpmActivityStep).bpmActivity(bpmActivity)
                    .task(task).backlog(backlog).addWorkitemList(addWorkitemList).activityDefine(activityDefine)
                    .bpmProcess(bpmProcess).build();
            logger.info("ActivityEventDTO dto:{}",activityEventDTO);
            ActivityEvent event = new ActivityEvent(activityEventDTO, user);
			// The flag comes from the step data's success value and is set on the event separately
			// from the DTO.
			event.setHasException(hasException);
            asyncEventBus.post(event);

            logger.info("isNewStep:[" + isNewStep + "] plan:[" + plan + "]");
            // The email event and auxiliary handling apply only to a brand-new step on the email
            // plan; redo and re-approval steps on the email plan do not trigger them.
            if (isNewStep && "email".equals(plan)) {
                //物件委托跨部門類型處理
                if (workitemAppendixType == WorkitemAppendixType.Normal) {
                    activityEventDTO.setAddWorkitemList(addWorkitemList);
                    EmailBpmActivityEvent emailEvent = new EmailBpmActivityEvent(activityEventDTO, user);
                    emailEvent.setHasException(hasException);
                    asyncEventBus.post(emailEvent);
                }

                // Auxiliary workitems are added to addWorkitemList before the ADD loop below, so
                // they also get ADD events and MQ.
                if (jsonObject.containsKey("atmcCustomKey")) {
                    List<BpmActivityWorkitem> auxiliaryWorkItemList = auxiliaryService.dealAuxiliary(activityEventDTO, workitemAppendixType, user);
                    if (CollectionUtils.isNotEmpty(auxiliaryWorkItemList)) {
                        addWorkitemList.addAll(auxiliaryWorkItemList);
                    }
                }
            }
            // Edited workitems come only from reassign or update matching where the incoming state
            // was not 3.
            for (BpmActivityWorkitem workItem : editWorkItemList) {
                TaskCardDTO taskCardDTO = todoBacklogQueryService.getBacklogCardById(workItem.getId());
                BacklogEvent backlogEvent = new BacklogEvent(BacklogEventDTO.builder().taskCardDTO(taskCardDTO)
                        .task(task).workItem(workItem).activityDefine(activityDefine).build(),
                        OperatorType.EDIT.name(), user);
                asyncEventBus.post(backlogEvent);
            }
            log.info("closedWorkItemList:{}", JsonUtils.objectToString(closedWorkItemList));
            // Each closed workitem gets a bus CLOSE event, an MQTT CLOSE event and a bk MQ marked
            // closed.
            for (BpmActivityWorkitem workItem : closedWorkItemList) {
                TaskCardDTO taskCardDTO = todoBacklogQueryService.getBacklogCardById(workItem.getId());
                BacklogEvent backlogEvent = new BacklogEvent(BacklogEventDTO.builder().taskCardDTO(taskCardDTO)
                        .task(task).workItem(workItem).activityDefine(activityDefine).build(),
                        OperatorType.CLOSE.name(), user);
                asyncEventBus.post(backlogEvent);

                BacklogMqttEvent backlogMqttEvent = new BacklogMqttEvent(BacklogEventDTO.builder().taskCardDTO(taskCardDTO)
                        .task(task).workItem(workItem).activityDefine(activityDefine).backlog(backlog).build(),
                        OperatorType.CLOSE.name(), user);
                asyncEventBus.post(backlogMqttEvent);
                // bpmActivityStep is null here when the reassignment branch ran; sendBkMq then
                // sends null state and step id.
                this.sendBkMq(user, task, bpmActivityStep, bpmActivity, activityDefine, jsonObject, workItem, PtmMqOperation.ADD, true);
            }
            // For merged definitions this list holds only new main workitems; otherwise it holds
            // every new workitem, so users get one MQTT add per visible card.
            if (CollectionUtils.isNotEmpty(mqttAddWorkitemList)) {
                for (BpmActivityWorkitem workItem : mqttAddWorkitemList) {
                    TaskCardDTO taskCardDTO = todoBacklogQueryService.getBacklogCardById(workItem.getId());
                    BacklogMqttEvent backlogEvent = new BacklogMqttEvent(BacklogEventDTO.builder().taskCardDTO(taskCardDTO)
                            .task(task).workItem(workItem).activityDefine(activityDefine).backlog(backlog).build(),
                            OperatorType.ADD.name(), user);
                    asyncEventBus.post(backlogEvent);
                }
            }
            log.info("【ActivityHandleService-addWorkitemList】：{}", addWorkitemList);
            if (CollectionUtils.isNotEmpty(addWorkitemList)) {
                // Each added workitem gets a bus ADD event, a bk MQ and a summary MQ. A merged
                // child (groupId not 0) is reported as an "update" of its main card: a child in
                // group 77 sends cardId 77, while a plain workitem with groupId 0 sends "add" with
                // its own id.
                for (BpmActivityWorkitem workItem : addWorkitemList) {
                    TaskCardDTO taskCardDTO = todoBacklogQueryService.getBacklogCardById(workItem.getId());
                    BacklogEvent backlogEvent = new BacklogEvent(BacklogEventDTO.builder().taskCardDTO(taskCardDTO)
                            .task(task).workItem(workItem).activityDefine(activityDefine).backlog(backlog).build(),
                            OperatorType.ADD.name(), user);
                    asyncEventBus.post(backlogEvent);
                    this.sendBkMq(user, task, bpmActivityStep, bpmActivity, activityDefine, jsonObject, workItem, PtmMqOperation.ADD, false);

                    /** 发送待办mq */
                    // groupId为0，表示 workItem是常规待办
                    String optType = workItem.getGroupId() != 0 ? "update" : "add";
                    // groupId不为0，表示是合并待办，value传 合并待办ID；否则传常规待办ID
                    Long cardId = workItem.getGroupId() != 0 ? workItem.getGroupId() : workItem.getId();

                    // The summary is built eagerly but sent only from the after-commit callback,
                    // so consumers do not see workitem ids before the rows are committed.
                    EventFlowSummaryDTO eventFlowSummaryDTO = new EventFlowSummaryDTO();
                    eventFlowSummaryDTO.setCardType("workitem");
                    eventFlowSummaryDTO.setWorkItemId(workItem.getId());
                    eventFlowSummaryDTO.setCardId(cardId);
                    eventFlowSummaryDTO.setOptType(optType);
                    eventFlowSummaryDTO.setType(EventFlowMqTypeEnum.flowWorkItem);
                    eventFlowSummaryDTO.setOperation(PtmMqOperation.ADD);
                    eventFlowSummaryDTO.setFlowUser(user);
                    try {
                        // Spring's registerSynchronization throws when no transaction
                        // synchronization is active. The catch then logs it, and the summary
                        // message for that workitem is not sent.
                        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                            @Override
                            public void afterCommit() {
                                logger.info("transaction commit over ,send message event to eventbus");
                                eventSendService.sendEventMqMessage(JsonUtils.objectToString(eventFlowSummaryDTO));
                            }
                        });
                    } catch (Exception e) {
                        logger.warn("this transaction is not exist", e);
                    }
                }
            }
            // Runs last, after all workitem events, and any failure inside it is only logged.
            this.sendTaskEvent(user, task, bpmProcess);
        }
    }

    /**
     * Reassignment and update overload: the workitem list with needCreateTeam true, no step, and
     * operation ADD.
     */
    private void sendBacklogGroupMq(AuthoredUser user, BpmActivity bpmActivity, List<BpmActivityWorkitem> workitemList) {
        this.sendBacklogGroupMq(user, bpmActivity, workitemList, true, null, null, 0, null, null,null, null, PtmMqOperation.ADD);
    }

    /**
     * Close overload: no workitems, only the business key, with operation CLOSE.
     */
    private void sendBacklogGroupMq(AuthoredUser user, BpmActivity bpmActivity, String businessKey) {
        this.sendBacklogGroupMq(user, bpmActivity, null, true, null, null, 0, null, null,null, businessKey, PtmMqOperation.CLOSE);
    }

    /**
     * Packs all arguments into one flow-backlog message; the step itself is not sent, only whether
     * it was null.
     */
    private void sendBacklogGroupMq(AuthoredUser user, BpmActivity bpmActivity, List<BpmActivityWorkitem> workitemList, Boolean needCreateTeam, BpmActivityStep bpmActivityStep,
                                    List<String> relatedUserList, int isExternal, String plan, String tenantSid,String tenantName, String businessKey, PtmMqOperation operation) {
        /**
         *    发送群组mq
         */
        EventFlowBacklogGroupDTO model = new EventFlowBacklogGroupDTO();
        model.setBpmActivitySqlId(bpmActivity.getId());
        model.setNeedCreateTeam(needCreateTeam);
        // This true/false is the only information from bpmActivityStep that reaches the message.
        model.setIsBpmActivityStepEmpty(bpmActivityStep == null);
        model.setRelatedUserList(relatedUserList);
        model.setIsExternal(isExternal);
        model.setPlan(plan);
        model.setTenantSid(tenantSid);
        model.setTenantName(tenantName);
        model.setBusinessKey(businessKey);
        model.setWorkitemList(workitemList);
        model.setType(EventFlowMqTypeEnum.flowBacklog);
        model.setFlowUser(user);
        model.setOperation(operation);
        // The message is sent right away, not deferred to after commit like the workitem summary.
        eventSendService.sendEventMqMessage(JsonUtils.objectToString(model));
    }

    /**
     * Loads the project card and the main task from the task's mainTaskId and posts an EDIT task
     * event.
     */
    private void sendTaskEvent(AuthoredUser authoredUser, Task task, BpmProcess bpmProcess) {
        try {
            ProjectCardDTO projectCardDTO = projectHandleService.getProjectCardById(task.getMainTaskId());
            Task mainTask = taskMapper.selectById(task.getMainTaskId());
            TaskEventDTO taskEventDTO = TaskEventDTO.builder()
                    .projectCardDTO(projectCardDTO).task(task).mainTask(mainTask)
                    .bpmProcess(bpmProcess).build();
            TaskEvent event = new TaskEvent(taskEventDTO, OperatorType.EDIT, authoredUser);
            asyncEventBus.post(event);
        } catch (Exception ex) {
            // Failures while loading the project card or main task are logged and swallowed, so
            // activity processing never fails because of this event.
            log.warn("sendTaskEvent-projectCardMQTT:{}", ex);
        }
    }

    /**
     * closed marks messages for workitems taken from the closed list.
     */
    private void sendBkMq(AuthoredUser user, Task task, BpmActivityStep bpmActivityStep, BpmActivity bpmActivity, ActivityDefine activityDefine,
                          JSONObject jsonObject, BpmActivityWorkitem workItem, PtmMqOperation operation, boolean closed) {
        EventFlowActivityBkDTO eventFlowActivityBkDTO = new EventFlowActivityBkDTO();
        eventFlowActivityBkDTO.setType(EventFlowMqTypeEnum.flowWorkItem);
        eventFlowActivityBkDTO.setFlowUser(user);
        eventFlowActivityBkDTO.setOperation(operation);
        eventFlowActivityBkDTO.setSubTaskId(task.getId());
        eventFlowActivityBkDTO.setTenantId(task.getTenantId());
        eventFlowActivityBkDTO.setTmTaskId(task.getTmTaskId());
        // Both state and activity id come from the step and are null when no step is passed. The
        // activity id field carries the step's row id, not the BpmActivity id.
        eventFlowActivityBkDTO.setState(Objects.nonNull(bpmActivityStep) ? bpmActivityStep.getState() : null);
        eventFlowActivityBkDTO.setActivityId(Objects.nonNull(bpmActivityStep) ? bpmActivityStep.getId() : null);
        eventFlowActivityBkDTO.setBusinessUnit(bpmActivity.getBusinessUnit());
        eventFlowActivityBkDTO.setData(bpmActivity.getData());
        eventFlowActivityBkDTO.setTmActivityId(activityDefine.getTmActivityId());
        eventFlowActivityBkDTO.setBpmData(jsonObject);
        eventFlowActivityBkDTO.setWorkitemId(workItem.getId());
        eventFlowActivityBkDTO.setClosed(closed);
        eventSendService.sendEventMqMessage(JsonUtils.objectToString(eventFlowActivityBkDTO));
    }

    /**
     * Closes a merge main workitem once its group has no unfinished steps. The main workitem's id
     * equals the children's groupId, so it is updated by id with state 3 and sub-state 10 and
     * added to the closed list.
     */
    private void processMergeWorkitem(Long stepId, List<BpmActivityWorkitem> closedWorkItemList) {
        List<BpmActivityWorkitem> workitemList = this.bpmActivityWorkitemMapper.selectNormalByStepSqlId(stepId);
        if (CollectionUtils.isEmpty(workitemList)) {
            return;
        }
        // With several normal workitems, the first one that belongs to a group is preferred. For
        // example, groupIds [0, 77] pick 77, while [0] alone returns right after.
        BpmActivityWorkitem childWorkitem = workitemList.get(0);
        if (workitemList.size() > 1) {
            Optional<BpmActivityWorkitem> opt = workitemList.stream().filter(c -> !Objects.equals(c.getGroupId(), (long) 0)).findFirst();
            if (opt.isPresent()) {
                childWorkitem = opt.get();
            }
        }
        if (Objects.equals(childWorkitem.getGroupId(), (long) 0)) {
            return;
        }
        // Any unfinished step left in group 77 keeps main workitem 77 open.
        if (this.bpmActivityStepMapper.countNoFinishedByBpmWorkitemGroupId(childWorkitem.getGroupId()) != 0) {
            return;
        }
        // A partial entity: only id, state, sub-state and the two times are set, so updateById
        // leaves the other columns as they are.
        BpmActivityWorkitem workitem = BpmActivityWorkitem.builder().id(childWorkitem.getGroupId()).state(3).subState(10)
                .closedTime(LocalDateTime.now()).rowMoidfyTime(LocalDateTime.now()).build();
        closedWorkItemList.add(workitem);
        this.bpmActivityWorkitemMapper.updateById(workitem);
    }

    /**
     * Builds the informer stored at completion: the signBefore list already on the step is kept
     * and signAfter is replaced with the new list.
     */
    private BpmActivityStepInformer setInformerSignAfterProperty(BpmActivityStep bpmActivityStep,
                                                                 List<SignNotice> signAfterNoticeList) {
        BpmActivityStepInformer informer = new BpmActivityStepInformer();
        // Starts as an empty list so a missing or unreadable stored signBefore still serialises as
        // an empty array.
        informer.setSignBefore(new ArrayList<>());
        try {
            JSONObject jsonInformer = bpmActivityStep.getInformer();
            if (null != jsonInformer && jsonInformer.containsKey(SIGN_BEFORE)
                    && null != jsonInformer.get(SIGN_BEFORE)) {
                // The stored array is converted through a JSON string into SignNotice objects; a
                // parse error is logged and leaves the empty list.
                List<SignNotice> signBeforeNoticeList = JsonUtils.jsonToObject(jsonInformer.getJSONArray(SIGN_BEFORE).toString(), new TypeReference<List<SignNotice>>() {
                });
                informer.setSignBefore(signBeforeNoticeList);
            }
        } catch (Exception ex) {
            log.warn("[BpmActivityStepInformer.setInformerSignAfterProperty] error: {}", ex);
        }
        informer.setSignAfter(signAfterNoticeList);
        return informer;
    }

    /**
     * Uses the step's first workitem and first backlog as context for the notice, with a delay
     * argument of 4000.
     */
    private void sendSignAfterNotice(AuthoredUser authoredUser, BpmActivityStep bpmActivityStep, List<SignNotice> signNoticeList) {
        BpmActivityWorkitem bpmActivityWorkitem = this.bpmActivityWorkitemMapper.selectFirstByStepSqlId(bpmActivityStep.getId());
        Backlog backlog = this.backlogMapper.selectFirstByActivityStepId(bpmActivityStep.getId());
        RecordSignNoticeMsgEvent event = new RecordSignNoticeMsgEvent();
        event.setAuthoredUser(authoredUser);
        event.setBpmActivityWorkItem(bpmActivityWorkitem);
        event.setBacklog(backlog);
        event.setSignNoticeInfo(signNoticeList);
        delayMessageService.produceDelayMessage(SignNoticeDelayMessageHandler.TYPE, authoredUser, event, 4000L);
    }

    /**
     * Queues the creation-time notices already stored on the step; nothing is sent when the
     * informer or its signBefore entry is missing or null.
     */
    private void sendSignBeforeNotice(AuthoredUser authoredUser, BpmActivityStep bpmActivityStep, Backlog backlog) {
        JSONObject informer = bpmActivityStep.getInformer();
        if (null != informer && informer.containsKey(SIGN_BEFORE)
                && null != informer.get(SIGN_BEFORE)) {
            Object object = informer.get(SIGN_BEFORE);
            // The stored value goes through a JSON round trip to become typed SignNotice objects.
            List<SignNotice> signNoticeList = JsonUtils.jsonToObject(JsonUtils.objectToString(object), new TypeReference<List<SignNotice>>() {
            });
            BpmActivityWorkitem bpmActivityWorkitem = this.bpmActivityWorkitemMapper.selectFirstByStepSqlId(bpmActivityStep.getId());
            RecordSignNoticeMsgEvent event = new RecordSignNoticeMsgEvent();
            event.setAuthoredUser(authoredUser);
            event.setBpmActivityWorkItem(bpmActivityWorkitem);
            event.setBacklog(backlog);
            event.setSignNoticeInfo(signNoticeList);
            delayMessageService.produceDelayMessage(SignNoticeDelayMessageHandler.TYPE, authoredUser, event, 4000L);
        }
    }

    /**
     * Every id the mapper returns as a predecessor of this activity is closed, one update per id.
     */
    private void updatePreActivityStatusAsCompleted(Activity activity) {
        List<Long> list = activityMapper.getPreActivityId(activity.getBpmProcessId(), activity.getId());
        for (Long activityId : list) {
            activityMapper.closeActivity(activityId);
        }
    }

    private void checkMultiWorkitem(ActivityDefine activityDefine, BpmActivityStepDTO activityStepDTO) {
        if (Objects.equals(activityDefine.getTmPattern(), TmTaskPatternEnum.BUSINESS.getValue()) &&
                Objects.equals(activityDefine.getTmCategory(), TmTaskCategoryEnum.APPROVAL.getValue()) ||
                CollectionUtils.isEmpty(activityStepDTO.getWorkitemList()) ||
                activityStepDTO.getWorkitemList().size() <= 1) {
            return;
        }
        String message = messageUtils.getMessage("exception.not.support.multi.person.processing");
        throw BusinessException.create(message);
    }

    /**
     * A forecast step is attached to the latest BpmActivity for its activity id, with no workitems
     * or backlog. deleteForecastStep later removes such steps when the activity becomes active or
     * is closed.
     */
    private void processForecastStep(BpmActivityStepDTO activityStepDTO) {
        BpmActivity bpmActivity = getBpmActivity(activityStepDTO.getTenantId(),
                activityStepDTO.getProcessSerialNumber(), activityStepDTO.getActivityId());

        insertBpmActivityStep(bpmActivity, activityStepDTO);
    }

    /**
     * Creates the step's workitems and at most one backlog. It returns that backlog and whether a
     * group team is needed: in merge mode the last workitem decides, otherwise the value is true.
     * Forecast-state steps create nothing and return a null backlog with true.
     */
    private BacklogTeamDTO addWorkitem(AuthoredUser user, Task task, ActivityDefine activityDefine, BpmActivity bpmActivity,
                             BpmActivityStepDTO stepDTO, Activity activity, BpmActivityStep bpmActivityStep,
                             String stepState, String targetTenantId, String sourceTenantName, int isExternal,
                             boolean isDetect, String actualPerformId, String workItemToTenantId,
                             List<BpmActivityWorkitem> addWorkitemList, List<BpmActivityWorkitem> mqttAddWorkitemList, WorkitemAppendixType workitemAppendixType) {
        /**
         * 待代办列表页签，在BPM Workitem
         */

        Backlog backlog = null;
        // Starts true and is changed only in merge mode.
        boolean isCreateTeam = true;
        if (!stepDTO.getState().equals(ActivityState.FORECAST.getValue())) {
            /*
             * 待办
             * 标准: 类型为UserTask或WaitingTask且未完成；SendTask总是建待办
             */
            boolean isBacklog = (Objects.equals(stepDTO.getBpmnType(), "UserTask") || Objects.equals(stepDTO.getBpmnType(), "WaitingTask")) && !activityIsCompleteState(stepDTO.getState());
            if (Objects.equals(stepDTO.getBpmnType(), "SendTask")) {
                isBacklog = true;
            }

            // 运营范畴
            String businessUnit = "{}";
            // The business unit string is part of the merge lookup key; with no business unit it
            // is "{}", which matches the default getMergeTaskKey uses.
            if (bpmActivity.getBusinessUnit() != null) {
                businessUnit = bpmActivity.getBusinessUnit().toString();
            }
            // Email and supplier name are read once and reused for every appendix added below.
            String email = bpmActivityService.getEmail(stepDTO.getData());
            String supplierName = bpmActivityService.getSupplierName(stepDTO.getData());
            for (BpmStepWorkitemDTO workitemDTO : stepDTO.getWorkitemList()) {
                // actualPerformId overrides the performer on every incoming workitem DTO, so all
                // workitems go to that one performer.
                if (StringUtils.isNotEmpty(actualPerformId)) {
                    workitemDTO.setPerformerId(actualPerformId);
                }
                /*
                 * 代办合并
                 */
                Long groupId = 0L;
                // In merge mode workitems with the same target tenant, performer, tm task, tm
                // activity, planned end time and business unit share one main workitem. The first
                // step in such a group creates it, and later steps attach as children.
                if(activityDefine.isMerge()){
                    BpmActivityWorkitem mainWorkitem = bpmActivityWorkitemMapper.selectMainWorkitem(workItemToTenantId,workitemDTO.getPerformerId(),
                            activityDefine.getTmTaskId(), activityDefine.getTmActivityId(),activity.getEndTime(),businessUnit);
                    if(mainWorkitem == null){
                        // The main workitem has groupId 0 and a random workitem id, because it
                        // stands for no single BPM workitem.
                        mainWorkitem = insertBpmActivityWorkitem(bpmActivityStep, workitemDTO, stepState, 0L, true, workItemToTenantId, user);

                        // 增加跨组织任务附件
                        if (workitemAppendixType != WorkitemAppendixType.Normal) {
                            bpmWorkitemAppendixService.addReplyTaskByBpmWorkItemId(workitemAppendixType, mainWorkitem.getId(), email, supplierName);
                        }
                        checkAndAssignWorkItemToCalendarTeamMember(stepDTO, mainWorkitem, user);
                        isCreateTeam = true;
                        // The in-memory flag lets listeners tell the main workitem apart from its
                        // children.
                        mainWorkitem.setMainWorkitem(true);
                        addWorkitemList.add(mainWorkitem);
                        mqttAddWorkitemList.add(mainWorkitem);
                    }else{
                        // Joining an existing main workitem means its group team already exists.
                        isCreateTeam = false;
                    }
                    // Children store the main workitem's id as their group id; non-merge workitems
                    // keep 0.
                    groupId = mainWorkitem.getId();
                }

                // Every incoming workitem gets its own row, merged or not.
                BpmActivityWorkitem workitem = insertBpmActivityWorkitem(bpmActivityStep, workitemDTO, stepState, groupId, false, workItemToTenantId, user);
                // 增加跨组织任务附件
                if (workitemAppendixType != WorkitemAppendixType.Normal) {
                    bpmWorkitemAppendixService.addReplyTaskByBpmWorkItemId(workitemAppendixType, workitem.getId(), email, supplierName);
                }

                addWorkitemList.add(workitem);

                // In merge mode children are not sent over MQTT; users see the main workitem
                // instead.
                if (!Objects.equals(activityDefine.isMerge(),Boolean.TRUE)) {
                    mqttAddWorkitemList.add(workitem);
                }
                // Only the first workitem creates a backlog, so a step with three performers still
                // gets one backlog.
                if (isBacklog && backlog == null) {
                    backlog = createBacklogService.createBackLogByBpmWorkitem(user, task, activityDefine, bpmActivity.getId(),
                            activity, bpmActivityStep, workitem, stepState, targetTenantId, sourceTenantName, isExternal, isDetect);
                }
            }
        }
        BacklogTeamDTO backlogTeamDTO = new BacklogTeamDTO();
        backlogTeamDTO.setBacklog(backlog);
        // addWorkitem's callers read only this flag and the backlog from the result.
        backlogTeamDTO.setNeedCreateTeam(isCreateTeam);
        return backlogTeamDTO;
    }

    /**
     * Assigns the workitem to a calendar team member when the step data has a non-empty
     * "calendar_team_id".
     */
    private void checkAndAssignWorkItemToCalendarTeamMember(BpmActivityStepDTO bpmActivityStep, BpmActivityWorkitem workItem, AuthoredUser authoredUser) {
        // The filter makes a null or empty data object, or one without the key, count as absent.
        Optional<Object> calendarTeamIdOpt = Optional.ofNullable(bpmActivityStep.getData())
                .filter(data -> null != data && !data.isEmpty() && data.containsKey("calendar_team_id"))
                .map(data -> data.get("calendar_team_id"));
        if (calendarTeamIdOpt.isPresent()) {
            String calendarTeamIdStr = calendarTeamIdOpt.get().toString();
            Long calendarTeamId = null;
            // A blank id string leaves the team id null, and the assignment is still called with
            // it.
            if (StringUtils.isNotBlank(calendarTeamIdStr)) {
                calendarTeamId = Long.parseLong(calendarTeamIdStr);
            }

            CalendarTeamMemberWorkItemDO calendarWorkItem = new CalendarTeamMemberWorkItemDO();
            calendarWorkItem.setTeamId(calendarTeamId);
            calendarWorkItem.setWorkitemId(workItem.getId());
            calendarWorkItem.setTenantId(authoredUser.getTenantId());
            calendarWorkItem.setWorkitemPerformerId(workItem.getPerformerId());
            calendarWorkItem.setWorkitemPerformerName(workItem.getPerformerName());
            // One assignment record per call, carrying the workitem's performer id and name and
            // the current user's tenant.
            calendarTeamService.assignWorkItemToMember(authoredUser, calendarTeamId, Collections.singletonList(calendarWorkItem));
        }
    }

    /**
     * Updates the step's first open backlog for a reassignment. The loop saves once per incoming
     * workitem, so with workitems A then B the backlog ends with B's performer.
     */
    private void updateReassignBacklog(AuthoredUser user, BpmActivityStep bpmActivityStepInDB, BpmActivityStepDTO stepDTO) {
        QueryWrapper<Backlog> queryWrapper = new QueryWrapper<>();
        // Matches only open backlogs (closed = 0) and takes at most one.
        queryWrapper.eq("bpm_activity_step_id", bpmActivityStepInDB.getId()).eq("closed", 0).last(" limit 1");
        Backlog backlog = backlogMapper.selectOne(queryWrapper);
        if (backlog != null) {
            for (BpmStepWorkitemDTO workitemDTO : stepDTO.getWorkitemList()) {
                UserDTO userDTO = null;
                if (StringUtils.isNotEmpty(workitemDTO.getPerformerId())) {
                    userDTO = userService.query(workitemDTO.getPerformerId());
                }
                if (userDTO != null) {
                    backlog.setPerformerName(userDTO.getName());
                } else {
                    // When the user cannot be resolved, the performer id is shown as the name.
                    backlog.setPerformerName(workitemDTO.getPerformerId());

                }
                backlog.setPerformerId(workitemDTO.getPerformerId());
                backlog.setApprovalState("reassign");
                backlog.setModifyDate(LocalDateTime.now());
                backlogMapper.updateById(backlog);
            }
        }
    }

    /**
     * Matches incoming workitems to the step's stored rows, ignoring overdue-type rows. Matches
     * are updated; unmatched DTOs become new rows. Returns the stored rows plus the new ones.
     */
    private List<BpmActivityWorkitem> updateReassignWorkitem(BpmActivityStep bpmActivityStepInDB, BpmActivityStepDTO stepDTO,
                                                   String workItemToTenantId, AuthoredUser user, List<BpmActivityWorkitem> addWorkitemList,
                                                   List<BpmActivityWorkitem> editWorkitemList, List<BpmActivityWorkitem> closedWorkitemList, List<BpmActivityWorkitem> mqttAddWorkitemList) {
        QueryWrapper<BpmActivityWorkitem> queryWrapper = new QueryWrapper<>();
        // Overdue workitems are never matched or updated here.
        queryWrapper.eq("activity_step_id", bpmActivityStepInDB.getId()).ne("type", GlobalConstant.OVERDUE_BACKLOG_TYPE);
        List<BpmActivityWorkitem> workitemListInDB = this.bpmActivityWorkitemMapper.selectList(queryWrapper);
        // Each DTO takes the first stored row that matches it, so two DTOs can both match the same
        // row.
        for (BpmStepWorkitemDTO workitemDTO : stepDTO.getWorkitemList()) {
            BpmActivityWorkitem workitemInDB = null;
            for (BpmActivityWorkitem wiInDB : workitemListInDB) {
                if (this.hasExistWorkItem(wiInDB, workitemDTO)) {
                    workitemInDB = wiInDB;
                    break;
                }
            }
            // A matched row takes the performer, comment, reassign history, state, sub-state and
            // agent from the DTO.
            if (workitemInDB != null) {
                UserDTO userDTO = null;
                if (StringUtils.isNotEmpty(workitemDTO.getPerformerId())) {
                    userDTO = userService.query(workitemDTO.getPerformerId());
                }
                if (userDTO != null) {
                    workitemInDB.setPerformerName(userDTO.getName());
                } else {
                    workitemInDB.setPerformerName(workitemDTO.getPerformerId());
                }
                workitemInDB.setPerformerId(workitemDTO.getPerformerId());
                workitemInDB.setComment(workitemDTO.getComment());
                // A non-empty reassign list marks the row as reassigned; an empty one resets the
                // stored history to an empty array and keeps the approval state.
                if (CollectionUtils.isNotEmpty(workitemDTO.getReassign())) {
                    workitemInDB.setReassign(JSONArray.fromObject(workitemDTO.getReassign(), jsonConfig));
                    workitemInDB.setApprovalState("reassign");
                } else {
                    workitemInDB.setReassign(new JSONArray());
                }

                workitemInDB.setClosedTime(workitemDTO.getClosedTime());
                workitemInDB.setState(workitemDTO.getState());
                workitemInDB.setRowMoidfyTime(LocalDateTime.now());
                workitemInDB.setAgentPerformerId(workitemDTO.getAgentPerformerId());
                workitemInDB.setPerformerType(workitemDTO.getPerformerType());

                if (StringUtils.isNotEmpty(workitemDTO.getAgentPerformerId())) {
                    userDTO = userService.query(workitemDTO.getAgentPerformerId());
                    if (userDTO != null) {
                        workitemInDB.setAgentPerformerName(userDTO.getName());
                    } else {
                        workitemInDB.setAgentPerformerName(workitemDTO.getAgentPerformerId());
                    }
                }
                workitemInDB.setSubState(workitemDTO.getSubState());
                // The action id is kept only for completed workitems.
                if (!Objects.equals(workitemDTO.getState(), WorkitemState.COMPLETED.getValue())) {
                    workitemInDB.setActionId("");
                }
                // An incoming state of 3 sends the row to the closed list; any other state sends
                // it to the edit list.
                if (workitemDTO.getState() == 3) {
                    closedWorkitemList.add(workitemInDB);
                } else {
                    editWorkitemList.add(workitemInDB);
                }

                this.bpmActivityWorkitemMapper.updateById(workitemInDB);
            } else {
                // New rows here have an empty approval state and group 0, so they never join a
                // merge group.
                BpmActivityWorkitem workitem = insertBpmActivityWorkitem(bpmActivityStepInDB, workitemDTO, "", 0L, false, workItemToTenantId, user);
                // Appending the new row lets later DTOs in the same message match it.
                workitemListInDB.add(workitem);

                addWorkitemList.add(workitem);
                mqttAddWorkitemList.add(workitem);
                checkAndAssignWorkItemToCalendarTeamMember(stepDTO, workitem, user);
            }
        }
        // The returned list includes rows the DTOs did not touch; callers send it as the group
        // MQ's workitem list.
        return workitemListInDB;
    }

    /**
     * A stored row matches a DTO when both share the BPM workitem id and either the performer is
     * unchanged or a new reassign record names the stored performer as old assignee. For example,
     * stored performer u1 and DTO performer u2 with a new record whose old assignee is u1 match.
     */
    private boolean hasExistWorkItem(BpmActivityWorkitem workitemInDB, BpmStepWorkitemDTO workitemDTO) {
        // Different workitem ids never match, whatever the performer.
        if (Objects.equals(workitemInDB.getWorkitemId(), workitemDTO.getWorkitemId())) {
            if (Objects.equals(workitemInDB.getPerformerId(), workitemDTO.getPerformerId())) {
                return true;
            }
            // Only reassign records not already stored on the row are checked, so a reassignment
            // already applied cannot match again.
            if (CollectionUtils.isNotEmpty(workitemDTO.getReassign())) {
                List<BpmWorkitemReassignDTO> reassignList = this.getNotExistReassignOID(workitemInDB, workitemDTO);
                for (BpmWorkitemReassignDTO bpmWorkitemReassignDTO : reassignList) {
                    if (Objects.equals(bpmWorkitemReassignDTO.getOldAssigneeId(), workitemInDB.getPerformerId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the DTO's reassign records whose OID is non-empty and absent from the row's stored
     * history; for example, stored {r1} and incoming {r1, r2} give [r2].
     */
    private List<BpmWorkitemReassignDTO> getNotExistReassignOID(BpmActivityWorkitem workitemInDB, BpmStepWorkitemDTO workitemDTO) {
        List<BpmWorkitemReassignDTO> list = new ArrayList<>();
        Set<String> oldReassignOIDList = new HashSet<>();
        // Stored records without a reassignOID are skipped.
        if (CollectionUtils.isNotEmpty(workitemInDB.getReassign())) {
            JSONArray reassigns = workitemInDB.getReassign();
            for (Object subOO : reassigns) {
                JSONObject rea = (JSONObject) subOO;
                if (rea.containsKey("reassignOID") && StringUtils.isNotEmpty(rea.getString("reassignOID"))) {
                    oldReassignOIDList.add(rea.getString("reassignOID"));
                }
            }
        }

        if (CollectionUtils.isNotEmpty(workitemDTO.getReassign())) {
            for (BpmWorkitemReassignDTO resigin : workitemDTO.getReassign()) {
                if (StringUtils.isNotEmpty(resigin.getReassignOID()) && !oldReassignOIDList.contains(resigin.getReassignOID())) {
                    list.add(resigin);
                }
            }
        }
        return list;
    }

    /**
     * Steps whose BPM activity id contains "-ADD-" count as added tasks.
     */
    private boolean isAddTask(BpmActivityStepDTO activityStepDTO) {
        return activityStepDTO.getBpmActivityId().contains("-ADD-");
    }

    /**
     * True when an open, stored step receives at least one reassign OID not yet in its stored
     * workitem JSON. For example, stored {r1} with incoming {r1, r2} is a reassignment, while
     * incoming {r1} alone is not.
     */
    private boolean isReassign(Long bpmProcessSqlId, BpmActivityStepDTO activityStepDTO) {
        if(activityStepDTO == null ||
                CollectionUtils.isEmpty(activityStepDTO.getWorkitemList())){
            return false;
        }
        /***
         * 完成or终结节点不是转发
         */
        if(activityIsCompleteState(activityStepDTO.getState())){
            // A completed or closed step is handled as an update, never as a reassignment.
            return false;
        }

        /**
         * 当前没有数据，不是转发
         */
        BpmActivityStep existStep = bpmActivityStepMapper.selectByBpmActivityOID(bpmProcessSqlId,
                activityStepDTO.getBpmActivityOID());
        // A step not yet stored is new, not reassigned.
        if(existStep == null){
            return false;
        }

        // All non-empty OIDs from all incoming workitems are collected.
        Set<String> reassignOIDList = new HashSet<>();
        for(BpmStepWorkitemDTO workitemDTO : activityStepDTO.getWorkitemList()){
            if(!CollectionUtils.isEmpty(workitemDTO.getReassign())){
                for(BpmWorkitemReassignDTO resigin : workitemDTO.getReassign()){
                    if(StringUtils.isNotEmpty(resigin.getReassignOID())){
                        reassignOIDList.add(resigin.getReassignOID());
                    }
                }
            }
        }
        if(reassignOIDList.size() == 0){
            return false;
        }

        // The stored side is read from the step's JSON copy of the workitems, which the
        // reassignment branch replaces after handling. That replacement is what stops a repeated
        // message from counting again.
        Set<String> oldReassignOIDList = new HashSet<>();
        if(!CollectionUtils.isEmpty(existStep.getWorkitemList())){
            for(Object oo : existStep.getWorkitemList()){
                JSONObject workitem = (JSONObject)oo;
                if(workitem.containsKey("reassign")){
                    JSONArray reassigns = workitem.getJSONArray("reassign");
                    for(Object subOO : reassigns){
                        JSONObject rea = (JSONObject)subOO;
                        if(rea.containsKey("reassignOID") && StringUtils.isNotEmpty(rea.getString("reassignOID"))){
                            oldReassignOIDList.add(rea.getString("reassignOID"));
                        }
                    }
                }
            }
        }
        // A single unknown OID is enough.
        for(String oid : reassignOIDList){
            if(!oldReassignOIDList.contains(oid)){
                return true;
            }
        }
        return false;
    }

    /**
     * Detects a redo: the OID is unknown among all steps, the step is open, this activity ran
     * before, and the latest activity of the process is a different one. For example, with latest
     * activity "B", a new open step for earlier activity "A" is a redo.
     */
    private boolean isReExecute(Long bpmProcessId, BpmActivityStepDTO activityStepDTO) {
        // selectAny is used so any stored step with this OID rules out a redo, unlike the lookup
        // isReassign uses.
        BpmActivityStep existStep = bpmActivityStepMapper.selectAnyByBpmActivityOID(bpmProcessId, activityStepDTO.getBpmActivityOID());
        if (existStep != null) {
            return false;
        }
        if (activityIsCompleteState(activityStepDTO.getState())) {
            return false;
        }
        // A process with no activity yet cannot be redoing one.
        BpmActivity lastBpmActivity = bpmActivityMapper.getLastActivityByProcessId(bpmProcessId);
        if (lastBpmActivity == null) {
            return false;
        }
        // The activity must have run before; a first run of an activity is not a redo.
        BpmActivity firstExistBpmActivity = bpmActivityMapper.getFirstActivityByTmActivityId(bpmProcessId, activityStepDTO.getActivityId());
        if (firstExistBpmActivity == null) {
            return false;
        }

        // Before returning true, the latest activity's returned workitems are re-labelled as redo.
        if (!lastBpmActivity.getActivityId().equals(firstExistBpmActivity.getActivityId())) {
            updateSubStateToReExecute(lastBpmActivity);
            return true;
        }
        return false;
    }

    /**
     * Only business-pattern approval definitions are touched. Workitems of the activity's last
     * step with sub-state END_RETURN_RE_SIGN are changed to END_RETURN_REDO. Any error is logged
     * without stopping the redo.
     */
    private void updateSubStateToReExecute(BpmActivity bpmActivity) {
        try {
            // The partial definition read is enough to check pattern and category.
            ActivityDefine activityDefine = activityDefineMapper.getPartialByBpmActivitySqlId(bpmActivity.getId());
            if (activityDefine != null &&
                    Objects.equals(activityDefine.getTmPattern(), TmTaskPatternEnum.BUSINESS.getValue()) &&
                    Objects.equals(activityDefine.getTmCategory(), TmTaskCategoryEnum.APPROVAL.getValue())) {

                // Only the last step's workitems are changed; earlier steps keep their sub-states.
                BpmActivityStep bpmActivityStep = this.bpmActivityStepMapper.selectLastByBpmActivitySqlId(bpmActivity.getId());
                if (bpmActivityStep != null) {
                    List<BpmActivityWorkitem> workItemList = this.bpmActivityWorkitemMapper.selectAllByStepSqlId(bpmActivityStep.getId());
                    if (CollectionUtils.isNotEmpty(workItemList)) {
                        workItemList.forEach(wi -> {
                            // Each matching workitem is updated on its own through an update
                            // wrapper that sets only the sub-state and modify time.
                            if (Objects.equals(wi.getSubState(), ActivityWorkitemSubState.END_RETURN_RE_SIGN.getValue())) {
                                UpdateWrapper<BpmActivityWorkitem> updateWrapper = new UpdateWrapper<>();
                                updateWrapper.eq("id", wi.getId()).set("sub_state", ActivityWorkitemSubState.END_RETURN_REDO.getValue())
                                        .set("row_moidfy_time", LocalDateTime.now());
                                this.bpmActivityWorkitemMapper.update(null, updateWrapper);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            log.warn("[更新流程引擎退回重复的状态] error: {}", e);
        }
    }

    /**
     * Detects a re-approval. The OID is unknown, the step is open and belongs to the process's
     * latest activity. That activity must already have a step with the same BPM activity id, and
     * its latest step must have a different BPM activity id. A forwarded countersign on that
     * earlier step rules it out.
     */
    private boolean isReapproval(Long bpmProcessId, BpmActivityStepDTO activityStepDTO) {
        // As in isReExecute, any stored step with this OID makes the message an update instead.
        BpmActivityStep existStep = bpmActivityStepMapper.selectAnyByBpmActivityOID(bpmProcessId, activityStepDTO.getBpmActivityOID());
        if (existStep != null) {
            return false;
        }

        if (activityIsCompleteState(activityStepDTO.getState())) {
            return false;
        }

        BpmActivity lastBpmActivity = bpmActivityMapper.getLastActivityByProcessId(bpmProcessId);
        if (lastBpmActivity == null) {
            return false;
        }
        // Only the latest activity can be re-approved; other activities go to the redo check.
        if (!Objects.equals(lastBpmActivity.getActivityId(), activityStepDTO.getActivityId())) {
            return false;
        }

        // An activity with no step yet has nothing to re-approve.
        BpmActivityStep lastStep = bpmActivityStepMapper.selectLastByBpmActivitySqlId(lastBpmActivity.getId());
        if (lastStep == null) {
            return false;
        }

        /*
         * 并签拒绝后，追加并签
         */
        BpmActivityStep fistExistStep = bpmActivityStepMapper.selectFirstByBpmActivityId(lastBpmActivity.getId(), activityStepDTO.getBpmActivityId());
        if (fistExistStep == null) {
            return false;
        }

        // The workitems checked are those of the first step with this BPM activity id, not those
        // of the latest step.
        List<BpmActivityWorkitem> workitemList = this.bpmActivityWorkitemMapper.selectAllByStepSqlId(fistExistStep.getId());
        if (CollectionUtils.isNotEmpty(workitemList)) {
            for (BpmActivityWorkitem workitem : workitemList) {
                // A forwarded countersign there means the new step continues a forward, not a
                // rejection.
                if (Objects.equals(workitem.getSubState(), ActivityWorkitemSubState.END_FORWARD_COUNTERSIGN.getCode())) {
                    return false;
                }
            }
        }

        // If the latest step already has the same BPM activity id, the new step is a plain
        // addition to it and not a re-approval.
        if (!Objects.equals(fistExistStep.getBpmActivityId(), lastStep.getBpmActivityId())) {
            return true;
        }
        return false;
    }

    /**
     * Closes every backlog of the step whose performer matches an incoming workitem in state 3 to
     * 6 inclusive, and records that workitem's agent as executor.
     */
    private void updateBacklogState(BpmActivityStep bpmActivityStep, List<BpmStepWorkitemDTO> bpmStepWorkitemDTOList) {

        QueryWrapper<Backlog> backlogQueryWrapper = new QueryWrapper<>();
        backlogQueryWrapper.eq("bpm_activity_step_id", bpmActivityStep.getId());

        // All backlogs of the step are matched, open or closed; a closed one is saved again with
        // the new executor.
        List<Backlog> backlogs = backlogMapper.selectList(backlogQueryWrapper);
        if (!CollectionUtils.isEmpty(backlogs) && !CollectionUtils.isEmpty(bpmStepWorkitemDTOList)) {
            for (BpmStepWorkitemDTO bpmStepWorkitemDTO : bpmStepWorkitemDTOList) {
                for (Backlog backlog : backlogs) {
                    // For example, performer u1 with incoming state 4 closes u1's backlog, while
                    // state 2 or 7 leaves it open.
                    if (backlog.getPerformerId().equals(bpmStepWorkitemDTO.getPerformerId()) && bpmStepWorkitemDTO.getState() >= 3 && bpmStepWorkitemDTO.getState() <= 6) {
                        backlog.setExecutor(bpmStepWorkitemDTO.getAgentPerformerId());
                        backlog.setClosed(true);
                        backlogMapper.updateById(backlog);
                    }
                }
            }
        }
    }

    /**
     * Inserts the BpmActivity for a step with a new id. Task-engine tasks also get a route detail
     * row written.
     */
    private BpmActivity insertBpmActivity(BpmProcess bpmProcess, BpmActivityStepDTO activityStepDTO,
                                          LocalDateTime planEndTime, Task task, ActivityDefine activityDefine, AuthoredUser user) {
        // originalBacklogId is 0 when the data lacks the key or holds null.
        Long originalBacklogId = 0L;
        if (activityStepDTO.getData() != null && activityStepDTO.getData().containsKey("originalBacklogId") && activityStepDTO.getData().get("originalBacklogId") != null) {
            originalBacklogId = Long.valueOf(activityStepDTO.getData().getString("originalBacklogId"));
        }

        // The display name from the step data wins; the definition's tm activity name is the
        // fallback.
        String themeMapActivityName = processProjectService.getTaskName(activityStepDTO.getData());

        if (StringUtils.isEmpty(themeMapActivityName)) {
            themeMapActivityName = activityDefine.getTmActivityName();
        }

        // Business unit comes from "process_EOC"; state, times and bpmnType come from the step
        // that first creates the activity.
        BpmActivity bpmActivity = BpmActivity.builder().id(SnowflakeIdWorker.getInstance().newId())
                .bpmProcessId(bpmProcess.getId())
                .processSerialNumber(activityStepDTO.getProcessSerialNumber())
                .activityId(activityStepDTO.getActivityId()).createTime(activityStepDTO.getCreateTime())
                .closedTime(activityStepDTO.getClosedTime()).bpmnType(activityStepDTO.getBpmnType()).state(activityStepDTO.getState())
                .performerId(null)
                .businessUnit(activityStepDTO.getData() != null && activityStepDTO.getData().containsKey("process_EOC") ? activityStepDTO.getData().getJSONObject("process_EOC") : null)
                .data(activityStepDTO.getData()).exception(false).bpmSignReason(activityStepDTO.getBpmSignReason())
                .originalBacklogId(originalBacklogId)
                .taskUid(activityStepDTO.getTaskUid()).engineType(bpmProcess.getEngineType()).planEndTime(planEndTime)
                .activityName(activityStepDTO.getActivityName()).tmActivityName(themeMapActivityName)
                .taskType(activityStepDTO.getTaskType())
                .proxyToken(activityStepDTO.getData() != null && activityStepDTO.getData().containsKey("proxyToken") ? activityStepDTO.getData().getString("proxyToken") : null).build();
        // An empty object replaces a missing business unit, so it serialises as "{}" and the merge
        // lookup's business-unit string matches getMergeTaskKey's default.
        if (bpmActivity.getBusinessUnit() == null) {
            bpmActivity.setBusinessUnit(new JSONObject());
        }
        // The exception flag set by the builder is replaced with the value from the step data.
        bpmActivity.setException(hasException(activityStepDTO));
        bpmActivityMapper.insert(bpmActivity);

        // Only task-engine tasks write route detail.
        if (BpmEngineCategoryEnum.TaskEngine.getCategory().equals(task.getEngineType())) {
            // 服务编排流程节点写入路线详情表
            routeDetailService.addRouteDetail(activityStepDTO, bpmActivity.getId(), themeMapActivityName, task.getId(), user.getTenantId());
        }
        return bpmActivity;
    }

    /**
     * Inserts a step row. Before that, it removes from the first reassign-carrying workitem DTO
     * any reassign OIDs already stored on this OID's step, so only new reassign records are saved.
     * The DTO's list is changed in place.
     */
    private BpmActivityStep insertBpmActivityStep(BpmActivity bpmActivity, BpmActivityStepDTO activityStepDTO) {

        // Performer ids are taken before any reassign record is removed; removal does not change
        // performers.
        JSONArray performerIds = getPerformerIds(activityStepDTO);

        // Workitems without reassign records are skipped until the first one that has them.
        for(BpmStepWorkitemDTO workItem : activityStepDTO.getWorkitemList()){
            if(CollectionUtils.isEmpty(workItem.getReassign())){
                continue;
            }
            // With no stored step for this OID, or one without workitems, nothing is removed.
            BpmActivityStep existStep = bpmActivityStepMapper.selectByBpmActivityOID(bpmActivity.getBpmProcessId(), activityStepDTO.getBpmActivityOID());
            if(existStep != null && !CollectionUtils.isEmpty(existStep.getWorkitemList())){
                JSONObject existWorkitem = existStep.getWorkitemList().getJSONObject(0);
                if(existWorkitem.has("reassign") && !CollectionUtils.isEmpty(existWorkitem.getJSONArray("reassign"))){
                    List<BpmWorkitemReassignDTO> reassignDTOList = workItem.getReassign();
                    JSONArray existReassignArray = existWorkitem.getJSONArray("reassign");
                    // Walking backward keeps removals from shifting indexes not yet visited. For
                    // example, stored [r1] and incoming [r1, r2] leave [r2].
                    for(int i = reassignDTOList.size() - 1; i >= 0; i--){
                        for(Object o : existReassignArray){
                            if(Objects.equals( ((JSONObject)o).get("reassignOID"), reassignDTOList.get(i).getReassignOID())){
                                reassignDTOList.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
            // Only the first workitem with reassign records is handled; later ones keep their full
            // lists.
            break;
        }

        // Creation-time notices are built now and stored on the step, and are sent when the caller
        // calls sendSignBeforeNotice.
        List<SignNotice> signBeforeNoticeList = buildSignBeforeNotice(activityStepDTO.getInformer());

        BpmActivityStepInformer informer = new BpmActivityStepInformer();
        informer.setSignBefore(signBeforeNoticeList);
        informer.setSignAfter(new ArrayList<>());

        // The tenant name comes from the context, not from the user argument of
        // processActivityStep.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // importantState stays null unless the data carries "atmcActivityImportantState".
        Integer imporantSate = null;
        if (activityStepDTO.getData().containsKey("atmcActivityImportantState")) {
            imporantSate = activityStepDTO.getData().getInt("atmcActivityImportantState");
        }

        BpmActivityStep bpmActivityStep = BpmActivityStep.builder().id(SnowflakeIdWorker.getInstance().newId())
                .activityId(bpmActivity.getId()).createTime(activityStepDTO.getCreateTime())
                .closedTime(activityStepDTO.getClosedTime()).tenantId(activityStepDTO.getTenantId())
                .bpmnType(activityStepDTO.getBpmnType())
                .bpmActivityId(activityStepDTO.getBpmActivityId())
                .bpmActivityName(activityStepDTO.getBpmActivityName())
                .bpmSignReason(activityStepDTO.getBpmSignReason())
                .state(activityStepDTO.getState()).subState(activityStepDTO.getSubState()).performerId(performerIds)
                .workitemList(JSONArray.fromObject(activityStepDTO.getWorkitemList(), jsonConfig))
                .informer(JSONObject.fromObject(informer, jsonConfig)).data(activityStepDTO.getData())
                .rowCreateTime(LocalDateTime.now()).bpmActivityOid(activityStepDTO.getBpmActivityOID())
                .signType(getSignType(activityStepDTO.getWorkitemList())).tenantName(authoredUser.getTenantName())
                .importantState(imporantSate)
                .build();

        // 有待办时，把 _in（或 _inName 指向的字段）的当前值另存为 __waitting 键
        if ((bpmActivityStep.getData().containsKey("_in") || bpmActivityStep.getData().containsKey("_inName")) && !CollectionUtils.isEmpty(activityStepDTO.getWorkitemList())) {
            // For example, _inName "qty" copies data["qty"] into data["qty__waitting"]; with only
            // "_in" present, data["_in"] is copied into "_in__waitting".
            if (bpmActivityStep.getData().containsKey("_inName")) {
                bpmActivityStep.getData().put(bpmActivityStep.getData().getString("_inName")+"__waitting", bpmActivityStep.getData().get(bpmActivityStep.getData().getString("_inName")));
            } else {
                bpmActivityStep.getData().put("_in__waitting", bpmActivityStep.getData().get("_in"));
            }
        }

        // The step is stored before any workitem, because workitems reference its id.
        bpmActivityStepMapper.insert(bpmActivityStep);

        return bpmActivityStep;
    }

    /**
     * Returns an empty list when the informer map or its signAfter entry is missing or empty.
     */
    private List<SignNotice> buildSignAfterNotice(Map<String, List<String>> informer) {
        List<SignNotice> afterSignNoticeInfo = new ArrayList<>();
        if (MapUtils.isNotEmpty(informer) && CollectionUtils.isNotEmpty(informer.get(SIGN_AFTER))) {
            afterSignNoticeInfo.addAll(buildSignNoticeInfo(informer.get(SIGN_AFTER)));
        }
        return afterSignNoticeInfo;
    }

    private List<SignNotice> buildSignBeforeNotice(Map<String, List<String>> informer) {
        List<SignNotice> beforeSignNoticeInfo = new ArrayList<>();
        if (MapUtils.isNotEmpty(informer) && CollectionUtils.isNotEmpty(informer.get(SIGN_BEFORE))) {
            beforeSignNoticeInfo.addAll(buildSignNoticeInfo(informer.get(SIGN_BEFORE)));
        }
        return beforeSignNoticeInfo;
    }

    /**
     * Looks up each user id once to fill the user name; all notices in one call get the current
     * time as send time.
     */
    private List<SignNotice> buildSignNoticeInfo(List<String> performerIds) {
        List<SignNotice> signNoticeList = new ArrayList<>(performerIds.size());
        for (String performerId : performerIds) {
            UserDTO userDTO = userService.query(performerId);
            signNoticeList.add(SignNotice.builder().userId(performerId).userName(userDTO.getName()).sendTime(LocalDateTime.now()).build());
        }
        return signNoticeList;
    }

    /**
     * 获取signType (或签 / 并签)
     *
     * @param workitemList
     * @return Integer
     */
    private Integer getSignType(List<BpmStepWorkitemDTO> workitemList) {
        // No workitems or a single workitem is or-sign.
        if (CollectionUtils.isEmpty(workitemList) || workitemList.size() == 1) {
            return SignCategory.SIGNOR.getValue();
        }


        // A missing or empty workitem id on any workitem also gives or-sign.
        if (workitemList.stream().filter(x -> x.getWorkitemId() == null || "".equals(x.getWorkitemId())).count() > 0) {
            return SignCategory.SIGNOR.getValue();
        }
        // Workitems are grouped by BPM workitem id: [w1, w1] is one group and gives or-sign, [w1,
        // w2] is two groups and gives and-sign.
        Map<String, List<BpmStepWorkitemDTO>> group = workitemList.stream().collect(Collectors.groupingBy(BpmStepWorkitemDTO::getWorkitemId));
        if (group.size() > 1) {
            return SignCategory.SIGNAND.getValue();
        }

        return SignCategory.SIGNOR.getValue();
    }

    /**
     * Returns null when the step has no workitems; otherwise the non-empty performer ids in order,
     * duplicates kept.
     */
    private JSONArray getPerformerIds(BpmActivityStepDTO activityStepDTO) {
        JSONArray performerIds = null;
        if (!CollectionUtils.isEmpty(activityStepDTO.getWorkitemList())) {
            performerIds = new JSONArray();
            for (BpmStepWorkitemDTO workItem : activityStepDTO.getWorkitemList()) {
                if (!StringUtils.isEmpty(workItem.getPerformerId())) {
                    performerIds.add(workItem.getPerformerId());
                }
            }
        }
        return performerIds;
    }

    /**
     * Inserts a workitem row for a step. Performer and agent names are resolved through the user
     * service, and the id itself is the fallback name.
     */
    private BpmActivityWorkitem insertBpmActivityWorkitem(BpmActivityStep step, BpmStepWorkitemDTO workitemDTO,
                                                String stepState, Long groupId, boolean isMergeMainWorkitem,
                                                String workItemToTenantId, AuthoredUser user) {
        UserDTO userDTO = null;
        if (StringUtils.isNotEmpty(workitemDTO.getPerformerId())) {
            userDTO = userService.query(workitemDTO.getPerformerId());
        }

        UserDTO agentUserDTO = null;
        // When the agent is the performer, the performer lookup is reused instead of a second
        // query.
        if (Objects.equals(workitemDTO.getPerformerId(), workitemDTO.getAgentPerformerId())) {
            agentUserDTO = userDTO;
        } else if (StringUtils.isNotEmpty(workitemDTO.getAgentPerformerId())) {
            agentUserDTO = userService.query(workitemDTO.getAgentPerformerId());
        }

        BpmActivityWorkitem workitem = BpmActivityWorkitem.builder()
                .id(SnowflakeIdWorker.getInstance().newId())
                .activityStepId(step.getId()).createTime(workitemDTO.getCreateTime())
                .closedTime(workitemDTO.getClosedTime()).performerId(workitemDTO.getPerformerId())
                .performerName((userDTO == null) ? workitemDTO.getPerformerId() : userDTO.getName())
                .workitemId(workitemDTO.getWorkitemId()).comment(workitemDTO.getComment())
                .state(workitemDTO.getState()).subState(workitemDTO.getSubState())
                .reassign((workitemDTO.getReassign() == null) ? JSONArray.fromObject(new ArrayList(), jsonConfig) : JSONArray.fromObject(workitemDTO.getReassign(), jsonConfig))
                .agentPerformerId(workitemDTO.getAgentPerformerId())
                .agentPerformerName((agentUserDTO == null) ? workitemDTO.getAgentPerformerId() : agentUserDTO.getName())
                .performerType(workitemDTO.getPerformerType()).approvalState(stepState)
                .rowCreateTime(LocalDateTime.now()).rowMoidfyTime(LocalDateTime.now())
                .groupId(groupId).targetTenantId(workItemToTenantId)
                .commonPerformerId(workitemDTO.getCommonPerformerId()).build();
        // A merge main workitem gets a random 32-character lowercase hex id in place of the BPM
        // workitem id, because it stands for several BPM workitems.
        if(isMergeMainWorkitem){
            workitem.setWorkitemId(UUID.randomUUID().toString().replace("-","").toLowerCase());
        }

        this.bpmActivityWorkitemMapper.insert(workitem);

        return workitem;
    }

    /**
     * Overwrites the stored step with the incoming times, state, sub-state, workitem JSON and
     * performers (null when there are no workitems).
     */
    private void updateBpmActivityStep(BpmActivityStep bpmActivityStepInDB, BpmActivityStepDTO activityStepDTO) {
        JSONArray performerIds = null;
        if (!CollectionUtils.isEmpty(activityStepDTO.getWorkitemList())) {
            performerIds = new JSONArray();
            for (BpmStepWorkitemDTO workItem : activityStepDTO.getWorkitemList()) {
                if (!StringUtils.isEmpty(workItem.getPerformerId())) {
                    performerIds.add(workItem.getPerformerId());
                }
            }
        }
        bpmActivityStepInDB.setCreateTime(activityStepDTO.getCreateTime());
        bpmActivityStepInDB.setClosedTime(activityStepDTO.getClosedTime());
        bpmActivityStepInDB.setState(activityStepDTO.getState());
        bpmActivityStepInDB.setSubState(activityStepDTO.getSubState());
        bpmActivityStepInDB.setWorkitemList(JSONArray.fromObject(activityStepDTO.getWorkitemList(), jsonConfig));

        // Data is replaced only while the step is open, so the data stored before completion is
        // kept afterwards.
        if (!activityIsCompleteState(activityStepDTO.getState())) {
            bpmActivityStepInDB.setData(activityStepDTO.getData());
        }
        bpmActivityStepInDB.setPerformerId(performerIds);
        bpmActivityStepMapper.updateById(bpmActivityStepInDB);
    }

    /**
     * Complete means any state from COMPLETED to CLOSED inclusive.
     */
    private boolean activityIsCompleteState(Integer activityState) {
        return activityState >= ActivityState.COMPLETED.getValue() && activityState <= ActivityState.CLOSED.getValue();
    }

    /**
     * Passes a fresh list to the three-argument overload, then posts a CLOSE backlog event for
     * each workitem in that list, without task or definition details.
     */
    @Override
    public String closeActivity(BpmActivityClosedDTO bpmActivityClosedDTO, AuthoredUser user) {
        List<BpmActivityWorkitem> closedWorkItemList = new ArrayList<>();
        String result = this.closeActivity(bpmActivityClosedDTO, user, closedWorkItemList);

        for (BpmActivityWorkitem workItem : closedWorkItemList) {
            TaskCardDTO taskCardDTO = todoBacklogQueryService.getBacklogCardById(workItem.getId());
            BacklogEvent backlogEvent = new BacklogEvent(BacklogEventDTO.builder()
                    .taskCardDTO(taskCardDTO).workItem(workItem).build(), "CLOSE", user);
            asyncEventBus.post(backlogEvent);
        }
        return result;
    }

    /**
     * Completes an activity. It throws when the process is missing and returns a localised message
     * when no BpmActivity exists; on success it returns null. Completing means the BpmActivity and
     * its steps are marked complete, the activity is finished, predecessors and backlogs are
     * closed, then a close group MQ and an activity event are sent.
     */
    @Override
    public String closeActivity(BpmActivityClosedDTO bpmActivityClosedDTO, AuthoredUser user, List<BpmActivityWorkitem> closedWorkItemList) {

        BpmProcess bpmProcess = bpmProcessMapper.getByTenantIdAndProcessSerialNumber(user.getTenantId(), bpmActivityClosedDTO.getProcessSerialNumber());
        if (bpmProcess == null) {
            String langMessage = messageUtils.getMessage("exception.process.instance.not.find");
            String message = String.format(langMessage, bpmActivityClosedDTO.getProcessSerialNumber());
            throw BusinessException.create(message);
        }

        // Uses the latest BpmActivity for the activity id, so after a redo only the newest run is
        // closed.
        BpmActivity bpmActivity = getBpmActivity(user.getTenantId(), bpmActivityClosedDTO.getProcessSerialNumber(), bpmActivityClosedDTO.getActivityId());
        // A missing BpmActivity is reported as a message and writes nothing.
        if (bpmActivity == null) {
            return messageUtils.getMessageWithFormat("bpm.activity.notfoundtmactivity", new Object[]{bpmActivityClosedDTO.getProcessSerialNumber(), bpmActivityClosedDTO.getActivityId()});
        }
        // Closed time is now, not the engine's time, and it also becomes the activity's actual end
        // time.
        bpmActivity.setState(ActivityState.COMPLETED.getCode());
        bpmActivity.setClosedTime(LocalDateTime.now());
        bpmActivityMapper.updateBpmActivityState(bpmActivity.getId(),
                bpmActivity.getState(),
                bpmActivity.getClosedTime(),
                bpmActivity.isException()
        );

        // 关闭所有步骤
        deleteForecastStep(bpmActivity.getId());
        // Forecast steps are deleted first, so only real steps are marked complete.
        bpmActivityStepMapper.completeByBpmActivitySqlId(bpmActivity.getId());
        ActivityDefine activityDefine = activityDefineMapper.selectByTaskIdAndActivityId(bpmProcess.getTmTaskId(),
                bpmActivityClosedDTO.getActivityId(), bpmProcess.getCompositionId());
        Activity activity = activityMapper.getByProcessIdAndActivityDefineId(bpmProcess.getId(),
                activityDefine.getId());
        activity.setActualEndTime(bpmActivity.getClosedTime());
        activity.setState(ActivityState.COMPLETED.getCode());
        activity.setActivityState(ActivityState.COMPLETED);
        activityMapper.updateById(activity);
        // 所有前驱分支节点关闭 则起始节点状态置为结束
        updatePreActivityStatusAsCompleted(activity);
        // Closes every backlog of this BpmActivity in one update, open or already closed.
        closedBackLogByBpmActivityId(bpmActivity.getId());
        // Sends the close group MQ carrying the business key given by the caller.
        if (activityIsCompleteState(bpmActivity.getState())) {
            this.sendBacklogGroupMq(user, bpmActivity, bpmActivityClosedDTO.getBusinessKey());
        }

        // The task is read only to fill the activity event.
        Task task = taskMapper.selectById(bpmProcess.getTaskId());

        //need to get the authoriedUser from AppContext ,not the user who invoke the update api
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        ActivityEventDTO activityEventDTO = ActivityEventDTO.builder().activity(activity).bpmActivity(bpmActivity)
                .task(task).activityDefine(activityDefine)
                .bpmProcess(bpmProcess).build();
        ActivityEvent event = new ActivityEvent(activityEventDTO, authoredUser);
        asyncEventBus.post(event);
        return null;
    }

    /**
     * Deletes the activity's forecast steps one by one by id.
     */
    private void deleteForecastStep(Long bpmActivitySqlId) {
        List<Long> stepIdList = bpmActivityStepMapper.selectForecastStepIdByBpmActivityId(bpmActivitySqlId);
        for (Long stepId : stepIdList) {
            bpmActivityStepMapper.deleteById(stepId);
        }
    }

    /**
     * True only when the data has a "success" key that is false; for example {"success":false} is
     * true, and data without the key is false.
     */
    private boolean hasException(BpmActivityStepDTO activityStepDTO) {
        if (activityStepDTO.getData() != null && activityStepDTO.getData().containsKey("success")) {
            return !activityStepDTO.getData().getBoolean("success");
        }
        return false;
    }

    /**
     * A partial backlog carrying only the closed flag and activity id drives an update of all
     * backlogs of that activity.
     */
    private void closedBackLogByBpmActivityId(long bpmActivityId) {
        Backlog backlog = new Backlog();
        backlog.setClosed(true);
        backlog.setBpmActivityId(bpmActivityId);
        backlogMapper.updateClosedByBpmActivityId(backlog);
    }

    /**
     * Returns the latest BpmActivity for the tm activity in the tenant's process, so redo runs win
     * over earlier ones.
     */
    private BpmActivity getBpmActivity(String tenantId, String processSerialNumber, String tmActivityId) {
        BpmProcess bpmProcess = bpmProcessMapper.getByTenantIdAndProcessSerialNumber(tenantId, processSerialNumber);
        return bpmActivityMapper.getLastByTmActivityId(bpmProcess.getId(), tmActivityId);
    }

    /**
     * originalBacklogId may be a backlog id or a workitem id. If a backlog with that id exists,
     * its workitems are marked "abort-task" and their action ids cleared; otherwise the workitem
     * with that id is treated the same way.
     */
    public void abortTask(Map<String, Object> data, AuthoredUser user) {
        Long originalBacklogId = Long.valueOf(data.get("originalBacklogId").toString());
        Backlog backlog = backlogMapper.selectById(originalBacklogId);
        // The backlog lookup alone decides which kind of id it is.
        if (backlog != null) {
            bpmActivityWorkitemMapper.updateApprovalStateByBacklogId(originalBacklogId, "abort-task");
            bpmActivityWorkitemMapper.clearActionIdByBacklogId(originalBacklogId);
        } else {
            bpmActivityWorkitemMapper.updateApprovalStateById(originalBacklogId, "abort-task");
            bpmActivityWorkitemMapper.clearActionIdById(originalBacklogId);
        }
    }

    /**
     * Sends a dispatch call to the BPM service for each workitem row linked to the backlog, with
     * the process serial number, workitem id and current user id.
     */
    public void closeBpmActivityByBacklog(Long backlogId, AuthoredUser user) {
        List<Map> list = bpmActivityWorkitemMapper.selectByBacklogId(backlogId);
        for (Map map : list) {
            bpmService.dispatch(map.get("processSerialNumber").toString(), map.get("workitemId").toString(), user.getUserId());
        }
    }

    /**
     * Builds a lock key for merged workitems from the first step. It returns null unless that step
     * has an activity id, an OID and workitems, its process exists, the OID is not yet stored, the
     * theme map marks the activity as merged, and definition and activity are found.
     */
    public String getMergeTaskKey(List<BpmActivityStepDTO> stepList, AuthoredUser authoredUser) {
        if (CollectionUtils.isEmpty(stepList)) {
            return null;
        }

        BpmActivityStepDTO stepDTO = stepList.get(0);
        if (StringUtils.isBlank(stepDTO.getActivityId())) {
            return null;
        }
        if (StringUtils.isBlank(stepDTO.getBpmActivityOID())) {
            return null;
        }
        if (CollectionUtils.isEmpty(stepDTO.getWorkitemList())) {
            return null;
        }

        BpmProcess bpmProcess = bpmProcessMapper.getByTenantIdAndProcessSerialNumber(stepDTO.getTenantId(),
                stepDTO.getProcessSerialNumber());
        if (bpmProcess == null) {
            return null;
        }

        // A stored step means the message is an update, which creates no merge workitem and so
        // needs no lock.
        BpmActivityStep existStep = bpmActivityStepMapper.selectByBpmActivityOID(bpmProcess.getId(),
                stepDTO.getBpmActivityOID());
        if (existStep != null) {
            return null;
        }

        // Merge is read from the theme map's task-card action, not from the stored definition.
        TmActivityResponseDTO tmActivityResponseDTO = this.themeMapService.getActivityAction(bpmProcess.getTmTaskId(),
                stepDTO.getActivityId(), TmPageName.TASK_CARD_NAME.getValue());
        if(tmActivityResponseDTO != null && Objects.equals(tmActivityResponseDTO.getMerge(),Boolean.TRUE)){
            // The definition is looked up with an empty composition id, unlike the lookups in
            // processActivityStep and closeActivity, which pass the process's composition id.
            ActivityDefine activityDefine = activityDefineMapper.selectByTaskIdAndActivityId(bpmProcess.getTmTaskId(),
                    stepDTO.getActivityId(), "");
            if (activityDefine == null) {
                return null;
            }

            Activity activity = activityMapper.getByProcessIdAndActivityDefineId(bpmProcess.getId(),
                    activityDefine.getId());
            if(activity == null){
                return null;
            }

            // The end time follows the same rule as processActivityStep: the step data's planned
            // end replaces the stored one. The key thus uses the planned end time that the merge
            // lookup in addWorkitem uses.
            LocalDateTime endTime = activity.getEndTime();
            Map<String, LocalDateTime> dueTime = this.processProjectService.getTaskTime(stepDTO.getData());
            if (MapUtils.isNotEmpty(dueTime)) {
                endTime = dueTime.get("endTime");
            }

            // Falls back to "{}", the same string addWorkitem uses for a BpmActivity stored
            // without a business unit.
            String businessUnit = "{}";
            if(stepDTO.getData() != null && stepDTO.getData().containsKey("process_EOC") &&
                    stepDTO.getData().getJSONObject("process_EOC") != null){
                businessUnit = stepDTO.getData().getJSONObject("process_EOC").toString();
            }
            // Key layout is athena:atmc:task:lock:tenant:tmTask:activity:yyyyMMdd:businessUnit;
            // for example tenant t1, tm task T and activity A with no business unit give
            // athena:atmc:task:lock:t1:T:A:<end day>:{}.
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");
            StringBuilder sb = new StringBuilder();
            sb.append("athena:atmc:task:lock");
            sb.append(":").append(stepDTO.getTenantId());
            sb.append(":").append(bpmProcess.getTmTaskId());
            sb.append(":").append(stepDTO.getActivityId());
            sb.append(":").append(endTime.format(dateTimeFormatter));
            sb.append(":").append(businessUnit);

            return sb.toString();
        }

        return null;
    }
}
