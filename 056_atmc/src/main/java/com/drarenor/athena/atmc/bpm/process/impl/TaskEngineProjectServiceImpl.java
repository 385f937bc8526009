/*
 * Records task-engine process state changes as process rows and task rows, and keeps a main task
 * and its child tasks in step. processStateChanged converts the incoming DTO, then looks up an
 * existing process by serial number and tenant. If one is found, updateProcessState moves the new
 * state onto the process and its child task and may close the main task. If none is found,
 * createProcess reuses or inserts a main task, inserts a child task and the process, and announces
 * them through MQ messages and event-bus events. All database writes share one transaction, and
 * the summary message waits for its commit.
 */
package com.drarenor.athena.atmc.bpm.process.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.backlog.TraceBacklogService;
import com.drarenor.athena.atmc.bpm.BpmUtils;
import com.drarenor.athena.atmc.bpm.SdMqType;
import com.drarenor.athena.atmc.bpm.domain.BpmProcessDTO;
import com.drarenor.athena.atmc.bpm.process.ProcessHandleService;
import com.drarenor.athena.atmc.common.dao.BpmProcessMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.constant.EventFlowMqTypeEnum;
import com.drarenor.athena.atmc.core.meta.enums.BpmEngineCategoryEnum;
import com.drarenor.athena.atmc.enentbus.CloseMainTaskEvent;
import com.drarenor.athena.atmc.enentbus.TaskEvent;
import com.drarenor.athena.atmc.event.EventFlowProjectBkDTO;
import com.drarenor.athena.atmc.event.EventFlowProjectCardGroupDTO;
import com.drarenor.athena.atmc.event.EventFlowSummaryDTO;
import com.drarenor.athena.atmc.event.service.EventSendService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.BizUnitInfoDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDueDateTimeDistanceDTO;
import com.drarenor.athena.atmc.project.service.ProjectHandleService;
import com.google.common.eventbus.AsyncEventBus;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class TaskEngineProjectServiceImpl implements ProcessHandleService {

    private static final Logger log = LoggerFactory.getLogger(TaskEngineProjectServiceImpl.class);

    @Autowired
    private BpmProcessMapper bpmProcessMapper;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private UserService userService;

    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private TraceBacklogService traceBacklogService;

    @Autowired
    private EocService eocService;

    @Autowired
    private ProcessChangedServiceImpl processChangedService;

    @Autowired
    private BpmProcessProjectServiceImpl processProjectService;

    @Autowired
    private ProjectHandleService projectHandleService;

    @Autowired
    private EventSendService eventSendService;

    /**
     * Any exception, including the BusinessException raised for a parse failure, rolls back every
     * insert and update made by the helpers below, because they all run inside this transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void processStateChanged(BpmProcessDTO bpmProcessDTO, AuthoredUser user) {
        BpmProcess bpmProcess = null;
        try {
            // The ParseException can only come from parsing the dueDate field of the data; it is
            // rethrown unchecked so the transaction rolls back.
            bpmProcess = transformBpmProcessDTO(bpmProcessDTO);
        } catch (ParseException e) {
            String message = e.getMessage();
            throw BusinessException.create(message);
        }
        QueryWrapper<BpmProcess> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("process_serial_number", bpmProcess.getProcessSerialNumber());
        queryWrapper.eq("tenant_id", bpmProcess.getTenantId());

        // Appending limit 1 keeps selectOne from failing when the same serial number and tenant
        // appear on more than one row; the first row returned wins.
        queryWrapper.last(" limit 1");
        BpmProcess bpmProcessInDb = bpmProcessMapper.selectOne(queryWrapper);
        if (bpmProcessInDb != null) {
            // A known process is an update. closeBacklog receives the row after updateProcessState
            // has copied the new state onto it.
            updateProcessState(bpmProcessInDb, bpmProcess, user);
            processProjectService.closeBacklog(bpmProcessInDb, user);
            //通知待办项目根据project_card的state来保持state的一致
            traceBacklogService.tryCloseBacklog(user, bpmProcess);
            traceBacklogService.updateBacklogState(user, bpmProcess);
        } else {
            // bpmProcessInDb is always null in this branch; createProcess does not read it.
            createProcess(bpmProcessInDb, bpmProcess, user);
            //通知待办项目根据project_card的state来保持state的一致
            traceBacklogService.updateBacklogState(user, bpmProcess);
        }
    }

    /**
     * Order matters here: the main task must exist before the child task can point to it, and the
     * process row takes the child task id before it is inserted, because updateProcessState later
     * finds the task through that id.
     */
    private void createProcess(BpmProcess bpmProcessInDb, BpmProcess bpmProcess, AuthoredUser user) {
        bpmProcess.setId(SnowflakeIdWorker.getInstance().newId());
        bpmProcess.setSdMqType(SdMqType.IdOfBpmActivity.getValue());
        TmTaskDefineResponseDTO tmTask = themeMapService.getTask(bpmProcess.getTmTaskId());
        if (tmTask == null) {
            throw ErrorCodeEnum.KM_NOT_FIND_TASK_DEFINITION.getBusinessExceptionWithArgs(bpmProcess.getTmTaskId());
        }

        TmTaskDueDateTimeDistanceDTO dueDateTimeDistance = tmTask.getDueDateTimeDistance();
        // A FEEDBACK definition takes its window from the data time distance and is due now, which
        // overrides any dueDate sent in the data.
        if (Objects.equals(tmTask.getType(), "FEEDBACK")) {
            dueDateTimeDistance = tmTask.getDataTimeDistance();
            bpmProcess.setDueDate(LocalDateTime.now());
        }

        // The due window comes from the process data when present; otherwise it is computed from
        // the due date. Both paths must supply startTime and endTime keys, because addTask and
        // getTask read them without checks.
        Map<String, LocalDate> dueMap = processProjectService.getBpmDueDistance(bpmProcess.getData());

        if (MapUtils.isEmpty(dueMap)) {
            dueMap = processProjectService.calcDueDistance(bpmProcess.getDueDate().toLocalDate(), dueDateTimeDistance);
        }

        JSONArray sourceIdsArray = bpmProcess.getSourceIds();
        String sourceIds = "";
        int sourceCount = 0;
        // The TreeSet removes duplicate ids and sorts them as strings, so ["b","a","b"] becomes
        // "a,b" with count 2, and "10" sorts before "9". No sourceIds leaves "" with count 0.
        if (sourceIdsArray != null) {
            Set<String> idSet = new TreeSet<>();
            for (Object si : sourceIdsArray) {
                idSet.add(String.valueOf(si));
            }
            sourceCount = idSet.size();
            sourceIds = StringUtils.join(idSet, ",");
        }

        //获取聚合的主任务
        Task mainTask = null;
        // Merging reuses an open main task with the same definition, person, window, composition
        // and merge-field values, so several processes share one card.
        if (tmTask.getMerge()) {
            //聚合
            mainTask = getTask(bpmProcess.getTmTaskId(), bpmProcess.getPersonInCharge(), bpmProcess.getTenantId(),
                dueMap.get("startTime"), dueMap.get("endTime"), true, bpmProcess.getCompositionId(), tmTask.getMergeFields(),
                bpmProcess.getData().getJSONObject("atmcMergeData"));
        }

        boolean hasMainTask = mainTask != null;
        // A new main task gets mainTaskId 0 and an empty remark. It also gets no state, emergency
        // or due date from the process, because addTask fills those only for child tasks.
        if (!hasMainTask) {
            //聚合的主任务不存在
            mainTask = addTask(bpmProcess, dueMap, tmTask, sourceIds, sourceCount, 0L, tmTask.getMergeFields(), bpmProcess.getData().getJSONObject("atmcMergeData"), "");
        }

        String remark = "";
        if (bpmProcess.getData().containsKey("remark")) {
            remark = bpmProcess.getData().getString("remark");
        }

        // The child task always points at the main task found or created above, so
        // mainTask.getId() is never null here.
        Task task = addTask(bpmProcess, dueMap, tmTask, sourceIds, sourceCount, mainTask.getId(), tmTask.getMergeFields(), bpmProcess.getData().getJSONObject("atmcMergeData"), remark);
        //更新主任务的来源计数和来源主任务id
        if (hasMainTask) {
            // Source ids on a reused main task are merged and deduplicated. For example, main
            // "a,c" plus new "b,c" gives "a,b,c" with count 3. If the new list is empty, "a,c,"
            // splits to ["a","c"] because split drops trailing empty strings.
            if (mainTask.getSourceCount().intValue() > 0) {
                sourceIds = mainTask.getSourceIds() + "," + sourceIds;
                Set<String> idSet = new TreeSet<>();
                for (String sid : sourceIds.split(",")) {
                    idSet.add(sid);
                }
                sourceIds = StringUtils.join(idSet, ",");
                mainTask.setSourceIds(sourceIds);
                mainTask.setSourceCount(idSet.size());
            } else {
                mainTask.setSourceIds(sourceIds);
                mainTask.setSourceCount(sourceCount);
            }
            taskMapper.updateSourceIdAndCount(mainTask);
        }

        bpmProcess.setTaskId(task.getId());
        bpmProcessMapper.insert(bpmProcess);

        // A changed process registers its new child task id with the changed-process service.
        if (BpmUtils.isChangedProcess(bpmProcess)) {
            processChangedService.addChangedTaskId4TaskEngine(task.getId(), bpmProcess.getData(), user);
        }

        // A failure to send the card message is only logged, so the database writes still commit.
        try {
            List<String> relatedUsers = new ArrayList<>();
            if (bpmProcess.getData().containsKey("relatedUsers")) {
                relatedUsers = bpmProcess.getData().getJSONArray("relatedUsers");
            }
            //1、send task add event to create backlog
            EventFlowProjectCardGroupDTO model = new EventFlowProjectCardGroupDTO();
            BeanUtils.copyProperties(task, model);
            model.setType(EventFlowMqTypeEnum.flowProjectCard);
            model.setOperation(PtmMqOperation.ADD);
            model.setFlowUser(user);
            model.setHasMainTask(hasMainTask);
            model.setBusinessKey("");
            model.setRelatedUsers(relatedUsers);
            eventSendService.sendEventMqMessage(JsonUtils.objectToString(model));
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }

        // The event carries the user from the security context, not the user argument, so the two
        // can differ.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        ProjectCardDTO projectCardDTO = projectHandleService.getProjectCardById(task.getMainTaskId());
        TaskEventDTO taskEventDTO = TaskEventDTO.builder()
            .projectCardDTO(projectCardDTO)
            .task(task)
            .mainTask(mainTask)
            .bpmProcess(bpmProcess)
            .build();

        // A child added under an existing main task is reported as an edit of that card; a brand
        // new card is reported as an add.
        TaskEvent event = new TaskEvent(taskEventDTO, hasMainTask ? OperatorType.EDIT : OperatorType.ADD, authoredUser);
        asyncEventBus.post(event);

        if (!hasMainTask) {
            // A newly created main task also gets a CloseMainTaskEvent, built only from the main
            // task and the process.
            TaskEventDTO mainTaskEvent = TaskEventDTO.builder()
                    .task(mainTask)
                    .bpmProcess(bpmProcess)
                    .build();
            CloseMainTaskEvent closeMainTaskEvent = new CloseMainTaskEvent(mainTaskEvent, OperatorType.EDIT, authoredUser);
            asyncEventBus.post(closeMainTaskEvent);
        }

        //2、send add task event to create bk-group
        EventFlowProjectBkDTO eventFlowProjectBkDTO = new EventFlowProjectBkDTO();
        eventFlowProjectBkDTO.setType(EventFlowMqTypeEnum.flowProject);
        eventFlowProjectBkDTO.setId(task.getId());
        eventFlowProjectBkDTO.setTenantId(task.getTenantId());
        eventFlowProjectBkDTO.setTmTaskId(task.getTmTaskId());
        eventFlowProjectBkDTO.setState(task.getState());
        eventFlowProjectBkDTO.setSourceIds(task.getSourceIds());
        eventFlowProjectBkDTO.setBusinessUnit(task.getBusinessUnit());
        eventFlowProjectBkDTO.setData(bpmProcess.getData());
        eventFlowProjectBkDTO.setFlowUser(user);
        eventSendService.sendEventMqMessage(JsonUtils.objectToString(eventFlowProjectBkDTO));

        //3、send add task-summary event to bk-groupcard
        if (!hasMainTask) {
            EventFlowSummaryDTO eventFlowSummaryDTO = new EventFlowSummaryDTO();
            eventFlowSummaryDTO.setCardType("task");
            eventFlowSummaryDTO.setCardId(task.getMainTaskId());
            eventFlowSummaryDTO.setOptType("add");
            eventFlowSummaryDTO.setType(EventFlowMqTypeEnum.flowProjectCard);
            eventFlowSummaryDTO.setOperation(PtmMqOperation.ADD);
            eventFlowSummaryDTO.setFlowUser(user);

            try {
                // The message is queued to run after the commit so that readers find the rows
                // committed. When no transaction synchronization is active, Spring throws here;
                // the message is then never sent and only the warning is logged.
                TransactionSynchronizationManager.registerSynchronization(
                    new TransactionSynchronizationAdapter() {
                        @Override
                        public void afterCommit() {
                            log.info("transaction commit over ,send message event to eventbus");
                            eventSendService.sendEventMqMessage(JsonUtils.objectToString(eventFlowSummaryDTO));
                        }
                    });
            } catch (Exception e) {
                log.warn("this transaction is not exist", e);
            }
        }

    }

    /**
     * mainTaskId 0 marks a main task and any larger id marks a child task. Several fields are
     * copied from the process only for child tasks, so a main task keeps null for state,
     * emergency, due date and sub-state.
     */
    private Task addTask(BpmProcess bpmProcess, Map<String, LocalDate> dueMap, TmTaskDefineResponseDTO tmTask,
                         String sourceIds, int sourceCount, Long mainTaskId, List<String> mergeFields, JSONObject mergeData, String remark) {
        Task task = new Task();
        task.setId(SnowflakeIdWorker.getInstance().newId());
        task.setTmTaskId(bpmProcess.getTmTaskId());
        task.setPersonInCharge(bpmProcess.getPersonInCharge());
//        获取真实Name。发信关心这个域的变更
        UserDTO userDTO = userService.query(bpmProcess.getPersonInCharge());
        if (userDTO != null) {
            task.setPersonInChargeName(userDTO.getName());
        }
        task.setDueDateTimeDistance(dueMap);
        // Both window ends are stored at midnight of their date. closeMainTaskByMerge later
        // stretches endTime to 23:59:59 of the same day.
        task.setStartTime(LocalDateTime.of(dueMap.get("startTime"), LocalTime.of(0, 0, 0)));
        task.setEndTime(LocalDateTime.of(dueMap.get("endTime"), LocalTime.of(0, 0, 0)));
        task.setImportance(0);
        task.setMainTaskId(mainTaskId);
        task.setTargetId(tmTask.getTaskTargetId());
        task.setTargetName(JsonUtils.objectToString(tmTask.getTaskTargetName()));
        task.setSourceName(JsonUtils.objectToString(tmTask.getSourceName()));
        task.setDueDateName(JsonUtils.objectToString(tmTask.getDueDateName()));
        task.setCompletedReport(tmTask.getCompletedReport());
        task.setHide(Objects.equals(tmTask.getDaemon(), Boolean.TRUE));
        task.setSourceIds(sourceIds);
        task.setCreateTime(LocalDateTime.now());
        task.setEngineType(bpmProcess.getEngineType());
//        此处处理name，如果包含projectName就取projectName,否则为taskName
        String projectName = processProjectService.getProjectName(bpmProcess.getData());
        // A projectName in the data becomes the display name, but projectName on the task is
        // always the definition's task name.
        if (StringUtils.isNotEmpty(projectName)) {
            task.setName(projectName);
        } else {
            task.setName(JsonUtils.objectToString(tmTask.getTaskName()));
        }
        task.setProjectName(JsonUtils.objectToString(tmTask.getTaskName()));
        task.setSourceCount(sourceCount);
        task.setTenantId(bpmProcess.getTenantId());

        // Leaving the state null on main tasks is what lets getTask's "state IS NULL" clause find
        // a freshly created main task as still open.
        if (mainTaskId > 0) {//子任务获取流程的紧急度
            task.setEmergency(bpmProcess.getEmergency());
            task.setState(bpmProcess.getState());
            task.setDueDate(bpmProcess.getDueDate());
            /* 流程子状态*/
            task.setSubState(bpmProcess.getSubState());
        }

        //获取EOC信息  非主任务才做
        if (mainTaskId > 0 && null != bpmProcess.getBusinessUnit()) {
            // The unit info is used without a null check, and each EOC field is copied only when
            // present.
            BizUnitInfoDTO bizUnitInfoDTO = eocService.getBizUnitInfo(bpmProcess.getBusinessUnit());
            if (null != bizUnitInfoDTO.getEocCode()) {
                task.setEocCode(bizUnitInfoDTO.getEocCode());
            }
            if (null != bizUnitInfoDTO.getEocName()) {
                task.setEocName(bizUnitInfoDTO.getEocName());
            }
            if (null != bizUnitInfoDTO.getEocType()) {
                task.setEocType(bizUnitInfoDTO.getEocType());
            }
        }

        task.setBusinessUnit(bpmProcess.getBusinessUnit());
        //子任务获取流程的重要性
        if (bpmProcess.getData() != null && mainTaskId > 0) {
            if (bpmProcess.getData().containsKey("importance")) {
                if (bpmProcess.getData().getInt("importance") > 0) {
                    task.setImportance(1);
                } else {
                    task.setImportance(0);
                }
            } else {
                task.setImportance(0);
            }
        }

        task.setStartChangedSubTaskId(0L);
        task.setCompositionId(bpmProcess.getCompositionId());
        task.setSourceEntityName(tmTask.getSourceEntityName());

//        聚合渲染属性存储
        if (mergeFields != null && mergeFields.size() > 0 && mergeData != null && !mergeData.isEmpty()) {
            Map<String, Object> mergeMap = new HashMap<>();
            for (String field : mergeFields) {
                mergeMap.put(field, mergeData.get(field));
            }
            task.setMergeData(JSONObject.fromObject(mergeMap).toString());
        }

        task.setTmPattern(tmTask.getPattern());
        task.setRemark(remark);
        taskMapper.insert(task);

        return task;
    }

    /**
     * The process row is written before its task, and the task before any main-task closing,
     * because closeMainTaskByFlow reads the child states already updated here.
     */
    private void updateProcessState(BpmProcess bpmProcessInDb, BpmProcess bpmProcess, AuthoredUser user) {
        bpmProcessInDb.setState(bpmProcess.getState());
        bpmProcessInDb.setClosedTime(bpmProcess.getClosedTime());
        bpmProcessInDb.setEmergency(bpmProcess.getEmergency());
        bpmProcessInDb.setSubState(bpmProcess.getSubState());
        bpmProcessMapper.updateById(bpmProcessInDb);                           //更新流程

        // The task is found through the taskId that createProcess stored on the process.
        Task task = taskMapper.selectById(bpmProcessInDb.getTaskId());         //获取任务
        task.setState(bpmProcessInDb.getState());
        task.setClosedTime(bpmProcess.getClosedTime());
        task.setEmergency(bpmProcess.getEmergency());
        task.setSubState(bpmProcess.getSubState());

        // A remark is overwritten only when the key is present; otherwise the stored remark stays
        // as it is.
        if (bpmProcess.getData().containsKey("remark")) {
            task.setRemark(bpmProcess.getData().getString("remark"));
        }

        taskMapper.updateByProcess(task);                                       //更新任务

        // The main task may be missing; both checks below handle a null mainTask.
        Task mainTask = taskMapper.selectById(task.getMainTaskId());
        boolean closedMainTask = false;

        // Main-task closing and change cleanup run only when the new process state counts as
        // complete.
        if (BpmUtils.processIsComplete(bpmProcessInDb.getState())) {           //流程关闭

            if (BpmUtils.isChangedProcess(bpmProcessInDb)) {
                processChangedService.emptyChangedTaskIdForChangedProcessCompleted4TaskEngine(bpmProcessInDb, user);
            } else {
                processChangedService.emptyChangedTaskIdForOriginalProcessCompleted(bpmProcessInDb);
            }

            if (closeMainTaskByMerge(mainTask, task, bpmProcess, bpmProcessInDb)) {
                closedMainTask = true;
            }

            // This covers a main task closed just now and one closed earlier. It sends a CLOSE
            // message for the child task's card, and a send failure is only logged.
            if (mainTask != null && mainTask.getState() != null &&
                    BpmUtils.processIsComplete(mainTask.getState())) {
                try {
                    removeTaskAndBacklogTeam(task, bpmProcessInDb.getId(), user);
                } catch (Exception e) {
                    log.warn(e.getMessage(), e);
                }

            }
        }

        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // emergencyValue is set after updateById, so it travels only in the event and is not saved
        // by this method.
        bpmProcessInDb.setEmergencyValue(bpmProcess.getEmergencyValue());
        ProjectCardDTO projectCardDTO = projectHandleService.getProjectCardById(task.getMainTaskId());
        TaskEventDTO taskEventDTO = TaskEventDTO.builder()
            .projectCardDTO(projectCardDTO)
            .task(task)
            .mainTask(mainTask)
            .bpmProcess(bpmProcessInDb)
            .build();

        // The event is reported as a CLOSE only when closeMainTaskByMerge actually closed the main
        // task in this call.
        TaskEvent event = new TaskEvent(taskEventDTO, closedMainTask ? OperatorType.CLOSE : OperatorType.EDIT, authoredUser);
        asyncEventBus.post(event);

    }

    /**
     * Returns one matching open task or null. With isMainTask true it searches main tasks
     * (main_task_id 0); otherwise it searches child tasks.
     */
    private Task getTask(String tmTaskId, String personInCharge, String tenantId,
                         LocalDate startTime, LocalDate endTime, boolean isMainTask, String compositionId, List<String> mergeFields, JSONObject mergeData) {
        QueryWrapper<Task> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("tm_task_id", tmTaskId)
                .eq("start_time", startTime)
                .eq("end_time", endTime)
                .eq("tenant_id", tenantId)
                .eq("person_in_charge", personInCharge);

        // Rows with a state of 2 or lower, a null state or an empty state are treated as open.
        // Main tasks have a null state, so they match.
        queryWrapper.apply("(state <= 2 OR state IS NULL OR state = '')");

        if (isMainTask) {
            queryWrapper.eq("main_task_id", 0L);
        } else {
            queryWrapper.ne("main_task_id", 0L);
        }
        // compositionId must not be null, because an SQL equality with NULL never matches.
        // transformBpmProcessDTO turns null into "" for this reason.
        queryWrapper.eq("composition_id", compositionId);

        // Without merge fields, only tasks with no stored merge data can match, and the first row
        // is returned.
        if (mergeFields == null || mergeFields.size() == 0) {  // 非聚合页面以前方案暂无此存储逻辑，数据为空
            queryWrapper.isNull("merge_data");
        }

        List<Task> taskList = taskMapper.selectList(queryWrapper);
        if (taskList.size() > 0) {
            Task resultTask = null;

            // The incoming values are reduced to the merge fields and compared as maps with each
            // task's parsed merge_data. For example, fields [a] with data {a:1,b:2} give {a:1},
            // which matches a task holding {"a":1}. A task with no merge data matches only when
            // the incoming map is empty.
            if (mergeFields != null && mergeFields.size() > 0) {
                Map<String, Object> mergeMap = new HashMap<>();
                if (mergeData != null && !mergeData.isEmpty()) {
                    for (String field : mergeFields) {
                        mergeMap.put(field, mergeData.get(field));
                    }
                }

                for (Task task : taskList) {
                    String mergeStr = task.getMergeData();
                    if (StringUtils.isEmpty(mergeStr) && mergeMap.size() == 0) {
                        resultTask = task;
                        break;
                    }

                    if (StringUtils.isEmpty(mergeStr)) {
                        continue;
                    }

                    JSONObject taskMergeData = JSONObject.fromObject(mergeStr);
                    Map<String, Object> taskMergeMap = new HashMap<>();
                    for (Object key : taskMergeData.keySet()) {
                        taskMergeMap.put(key.toString(), taskMergeData.get(key));
                    }

                    boolean isEqual = mergeMap.equals(taskMergeMap);
                    if (isEqual) {
                        resultTask = task;
                        break;
                    }

                    // resultTask is reset on each mismatch, so the method returns null when no row
                    // matches.
                    resultTask = null;
                }

            } else {
                resultTask = taskList.get(0);
            }

            return resultTask;
        }

        return null;


    }

    /**
     * Most fields are read from the free-form data map, each with a default when the key is
     * missing. The engine type is always TaskEngine.
     */
    private BpmProcess transformBpmProcessDTO(BpmProcessDTO bpmProcessDTO) throws ParseException {
        JSONArray sourceIds = null;
        //原话项目来源信息取sourceIds
        if (bpmProcessDTO.getData() != null && bpmProcessDTO.getData().containsKey("sourceIds")
            && bpmProcessDTO.getData().get("sourceIds") != null) {
            Object oriSourceIds = bpmProcessDTO.getData().get("sourceIds");
            // sourceIds may arrive as a JSON array or as a comma string. "1,2" becomes ["1","2"],
            // and an empty string leaves sourceIds null.
            if (oriSourceIds instanceof JSONArray) {
                sourceIds = (JSONArray) oriSourceIds;
            } else {
                String ids = (String) bpmProcessDTO.getData().get("sourceIds");
                if (!StringUtils.isEmpty(ids)) {
                    String[] idArray = ids.split(",");
                    sourceIds = new JSONArray();
                    for (String id : idArray) {
                        sourceIds.add(id);
                    }
                }
            }
        }

        // The default emergency value is 50. The emergency flag is 1 only when the value equals
        // BpmProcessDTO.BPM_PROCESS_EMERGENCY, while the raw number is kept in emergencyValue.
        int emergency = 50;
        if(bpmProcessDTO.getData()!=null && bpmProcessDTO.getData().containsKey("processEmergency")){
            emergency = bpmProcessDTO.getData().getInt("processEmergency");
        }

        BpmProcess bpmProcess = BpmProcess.builder()
            .requesterId(bpmProcessDTO.getRequesterId())
            .processId(bpmProcessDTO.getProcessId())
            .processSerialNumber(bpmProcessDTO.getProcessSerialNumber())
            .mainProcessSerialNumber(bpmProcessDTO.getMainProcessSerialNumber())
            .processName("")
            .subject(bpmProcessDTO.getSubject())
            .createTime(bpmProcessDTO.getCreateTime())
            .state(bpmProcessDTO.getState())
            /* 流程子状态*/
            .subState(bpmProcessDTO.getSubState())
            .closedTime(bpmProcessDTO.getClosedTime())
            .tenantId(bpmProcessDTO.getTenantId())
            .businessUnit(bpmProcessDTO.getData() != null && bpmProcessDTO.getData().containsKey("process_EOC") ?
                bpmProcessDTO.getData().getJSONObject("process_EOC") : null)
            .emergency(emergency == BpmProcessDTO.BPM_PROCESS_EMERGENCY ? 1 : 0)
            .emergencyValue(emergency)
            .tmTaskId(bpmProcessDTO.getTmTaskId())
            .data(bpmProcessDTO.getData())
            .dueDate(bpmProcessDTO.getData() != null && bpmProcessDTO.getData().containsKey("dueDate") ?
                TimeUtils.parse(bpmProcessDTO.getData().getString("dueDate")) : LocalDateTime.now())
            .personInCharge(bpmProcessDTO.getData() != null && bpmProcessDTO.getData().containsKey("personInCharge") ?
                bpmProcessDTO.getData().getString("personInCharge") : "")
            .sourceIds(sourceIds)
            .changedOriginalSubTaskIds(bpmProcessDTO.getData() != null
                && bpmProcessDTO.getData().containsKey("changedOriginalSubTaskIds") ?
                bpmProcessDTO.getData().getJSONArray("changedOriginalSubTaskIds") : null)
            .compositionId(bpmProcessDTO.getData() != null
                && bpmProcessDTO.getData().containsKey("compositionId") ?
                bpmProcessDTO.getData().getString("compositionId") : null)
            .proxyToken(bpmProcessDTO.getData() != null
                && bpmProcessDTO.getData().containsKey("proxyToken") ?
                bpmProcessDTO.getData().getString("proxyToken") : null)
            .engineType(BpmEngineCategoryEnum.TaskEngine.getCategory())
            .traceId(bpmProcessDTO.getTraceId())
            .build();

        //空置compositionId,便于sql查询
        if(bpmProcess.getCompositionId() == null){
            bpmProcess.setCompositionId("");
        }

        return bpmProcess;
    }

    /**
     * Sends a CLOSE message for the card with the given id, linked to the process id.
     * updateProcessState passes the child task here.
     */
    public void removeTaskAndBacklogTeam(Task mainTask, Long bpmProcessId, AuthoredUser user) {
        EventFlowProjectCardGroupDTO model = new EventFlowProjectCardGroupDTO();
        model.setId(mainTask.getId());
        model.setBpmProcessId(bpmProcessId);
        model.setType(EventFlowMqTypeEnum.flowProjectCard);
        model.setOperation(PtmMqOperation.CLOSE);
        model.setFlowUser(user);
        model.setBusinessKey("");
        //send close event for the task card
        eventSendService.sendEventMqMessage(JsonUtils.objectToString(model));
    }

    //检测聚合场景下面当所有子任务完结后强制关闭主任务
    private boolean closeMainTaskByMerge(Task mainTask, Task task, BpmProcess bpmProcess, BpmProcess bpmProcessInDb) {
        if (mainTask == null) {
            return false;
        }

        // The definition is fetched again to decide how the main task closes. If no definition is
        // found, nothing closes.
        TmTaskDefineResponseDTO tmTask = themeMapService.getTask(bpmProcess.getTmTaskId());
        if (tmTask != null) {
            //非聚合通过子任务关闭主任务
            if (tmTask.getMerge() == false) {
                mainTask.setState(bpmProcess.getState());
                mainTask.setClosedTime(bpmProcess.getClosedTime());
                taskMapper.updateById(mainTask);
                return true;
            } else {
                // With merging, the deadline is the last second of the day of the child's endTime.
                // A child ending on day D allows closing only after D 23:59:59.
                LocalDateTime nowTime = LocalDateTime.now();
                DateTimeFormatter endTimeFormtter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                String endTimeStr = endTimeFormtter.format(task.getEndTime());
                String jobTime = endTimeStr + " " + "23:59:59";
                endTimeFormtter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                LocalDateTime realEndTime = LocalDateTime.parse(jobTime, endTimeFormtter);
                //聚合通过最大日期来关闭主任务
                if ((mainTask.getState() == null || !BpmUtils.processIsComplete(mainTask.getState())) && nowTime.isAfter(realEndTime)) {
                    //尝试更新主任务的closedTime
                    mainTask.setClosedTime(bpmProcess.getClosedTime());
                    // The main state is set only if every child is complete. The method
                    // returns true only when the main task was actually closed.
                    return closeMainTaskByFlow(mainTask, bpmProcess.getState());
                }
            }
        }

        return false;

    }

    //通过检测聚合任务下所有子任务确认是否所有任务都已完成，从而进行主任务的关闭
    public boolean closeMainTaskByFlow(Task mainTask, Integer state) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("main_task_id", mainTask.getId());
        List<Task> taskList = taskMapper.selectByMap(paramMap);
        boolean isAllClosed = true;
        if (taskList != null && taskList.size() > 0) {
            for (Task flow : taskList) {
                if (!BpmUtils.processIsComplete(flow.getState())) {
                    isAllClosed = false;
                }
            }
        }

        if (isAllClosed) {
            mainTask.setState(state);
            taskMapper.updateById(mainTask);
        }

        return isAllClosed;

    }

}
