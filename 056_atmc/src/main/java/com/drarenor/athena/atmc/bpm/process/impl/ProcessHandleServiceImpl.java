/*
 * Handles a BPM process state change. The incoming DTO is converted to a BpmProcess and looked up
 * by serial number and tenant. If a matching row exists, it is updated; otherwise a new one is
 * created. Creation first checks that a person in charge is set and resolves the task definition.
 * It then computes a date window and reuses a matching main card or inserts a new one. Next it
 * inserts a child process card and the process row, syncs activity definitions under a Redis lock
 * keyed by task definition, and inserts chained activity rows. Updates copy state into the process
 * row and its card, and on completion may close the main card. Both paths post events on the async
 * event bus and send event messages, and one summary message is deferred until after commit.
 */
package com.drarenor.athena.atmc.bpm.process.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.backlog.TraceBacklogService;
import com.drarenor.athena.atmc.bpm.BpmUtils;
import com.drarenor.athena.atmc.bpm.SdMqType;
import com.drarenor.athena.atmc.bpm.domain.BpmProcessDTO;
import com.drarenor.athena.atmc.bpm.process.ProcessHandleService;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmProcessMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.constant.EventFlowMqTypeEnum;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
import com.drarenor.athena.atmc.core.meta.enums.BpmEngineCategoryEnum;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.enentbus.CloseMainTaskEvent;
import com.drarenor.athena.atmc.enentbus.TaskEvent;
import com.drarenor.athena.atmc.event.EventFlowProjectBkDTO;
import com.drarenor.athena.atmc.event.EventFlowProjectCardGroupDTO;
import com.drarenor.athena.atmc.event.EventFlowSummaryDTO;
import com.drarenor.athena.atmc.event.service.EventSendService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.aglie.model.QueryDataByActionVO;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.BizUnitInfoDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivitiesResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityExpectedDurationDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDueDateTimeDistanceDTO;
import com.drarenor.athena.atmc.project.service.ProjectHandleService;
import com.google.common.eventbus.AsyncEventBus;

import java.text.MessageFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Holds no per-call state in fields: only injected collaborators and a constant. Everything a call
 * needs lives in locals, and coordination across instances goes through the Redis lock.
 */
@Service
public class ProcessHandleServiceImpl implements ProcessHandleService {
    /**
     * Two loggers share one category: log serves activity-date and merge-close diagnostics, and
     * logger serves messaging and group-membership failures.
     */
    private static final Logger log = LoggerFactory.getLogger(ProcessHandleServiceImpl.class);

    private static final Logger logger = LoggerFactory.getLogger(ProcessHandleServiceImpl.class);

    @Autowired
    private BpmProcessMapper bpmProcessMapper;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private ActivityMapper activityMapper;

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private UserService userService;

    @Autowired
    private ActivityDefineMapper activityDefineMapper;

    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private TraceBacklogService traceBacklogService;

    @Autowired
    private ProjectHandleService projectHandleService;

    @Autowired
    private EocService eocService;

    @Autowired
    private ProcessChangedServiceImpl processChangedService;

    @Autowired
    private BpmProcessProjectServiceImpl processProjectService;

    /**
     * Provides the per-definition lock, built by getLockKey, that serializes activity-definition
     * synchronization across instances.
     */
    @Autowired
    private RedisLockRegistry redisLockRegistry;

    /**
     * Seconds createProcess waits for that lock. If the lock is not obtained in time, no exception
     * is raised, the definition list stays empty and the new process gets no activity rows.
     */
    private static final long LOCK_TIME = 10L;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private AtdmService atdmService;

    @Autowired
    private EventSendService eventSendService;

    /**
     * Upserts one process keyed by serial number and tenant inside one transaction, rolled back on
     * any Exception. The update branch runs updateProcessState first because it writes the new
     * state, closed time and data onto bpmProcessInDb, which the three backlog calls then receive.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void processStateChanged(BpmProcessDTO bpmProcessDTO, AuthoredUser user) {
        BpmProcess bpmProcess = null;
        try {
            bpmProcess = transformBpmProcessDTO(bpmProcessDTO);
        } catch (ParseException e) {
            // A dueDate string that TimeUtils cannot parse surfaces here as a BusinessException
            // carrying the parse message.
            throw BusinessException.create(e.getMessage());
        }
        QueryWrapper<BpmProcess> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("process_serial_number", bpmProcess.getProcessSerialNumber());
        queryWrapper.eq("tenant_id", bpmProcess.getTenantId());
        // The raw SQL suffix caps the result, so selectOne returns the first row instead of
        // failing when a tenant has duplicate serial numbers.
        queryWrapper.last(" limit 1");
        BpmProcess bpmProcessInDb = bpmProcessMapper.selectOne(queryWrapper);

        if (bpmProcessInDb != null) {
            updateProcessState(bpmProcessInDb, bpmProcess, user);
            processProjectService.closeBacklog(bpmProcessInDb, user);
            traceBacklogService.tryCloseBacklog(user, bpmProcessInDb);
            traceBacklogService.updateBacklogState(user, bpmProcessInDb);
        } else {
            // createProcess fills in the generated id and taskId on bpmProcess, so the backlog
            // update sees the stored row's identifiers.
            createProcess(bpmProcess, user);
            traceBacklogService.updateBacklogState(user, bpmProcess);
        }
    }

    /**
     * Creates the process, its card hierarchy and its activities. Precondition: personInCharge is
     * not blank. transformBpmProcessDTO substitutes an empty string when data lacks the key, so
     * that case is rejected here with a message looked up by error code.
     */
    private void createProcess(BpmProcess bpmProcess, AuthoredUser user) {
        // 校验负责人
        if (StringUtils.isBlank(bpmProcess.getPersonInCharge())) {
            BusinessException e = new BusinessException();
            e.setErrorCode("P.ATMC.550.0003");
            e.setErrorMessage(messageUtils.getMessage(e.getErrorCode()));
            throw e;
        }

        // The id is assigned up front because createActivities links every activity to it.
        bpmProcess.setId(SnowflakeIdWorker.getInstance().newId());
        bpmProcess.setSdMqType(SdMqType.IdOfBpmActivity.getValue());

        // 任务定义信息
        TmTaskDefineResponseDTO tmTask = themeMapService.getTask(bpmProcess.getTmTaskId());
        // Nothing has been written yet, so an unknown task definition aborts without leaving
        // partial rows.
        if (tmTask == null) {
            BusinessException e = new BusinessException();
            e.setErrorCode("P.ATMC.550.0004");
            e.setErrorMessage(messageUtils.getMessage(e.getErrorCode()));
            throw e;
        }
        TmTaskDueDateTimeDistanceDTO dueDateTimeDistance = tmTask.getDueDateTimeDistance();

        // 如果是反馈任务
        if(Objects.equals(tmTask.getType(), "FEEDBACK")){
            // Feedback tasks take their distance from getDataTimeDistance and reset dueDate to
            // now. Unless the data supplies its own distance below, the window is then computed
            // from today rather than from data.dueDate.
            dueDateTimeDistance = tmTask.getDataTimeDistance();
            bpmProcess.setDueDate(LocalDateTime.now());
        }

        // A distance carried in the process data wins; only when it yields an empty map is one
        // computed from the due date's calendar day. Either way the map must hold startTime and
        // endTime, which getTask and addTask read.
        Map<String, LocalDate> dueMap = processProjectService.getBpmDueDistance(bpmProcess.getData());
        if (MapUtils.isEmpty(dueMap)) {
            dueMap = processProjectService.calcDueDistance(bpmProcess.getDueDate().toLocalDate(), dueDateTimeDistance);
        }

        JSONArray sourceIdsArray = bpmProcess.getSourceIds();
        String sourceIds = "";
        int sourceCount = 0;
        // The TreeSet de-duplicates and sorts the source ids: ["b","a","b"] gives "a,b" with count
        // 2. With no sourceIds the card gets an empty string and count 0.
        if (sourceIdsArray != null) {
            Set<String> idSet = new TreeSet<>();
            for (Object si : sourceIdsArray) {
                idSet.add(String.valueOf(si));
            }
            sourceCount = idSet.size();
            sourceIds = StringUtils.join(idSet, ",");
        }
        // 查询或添加项目卡
        Task mainTask = null;
        // Merge-enabled definitions reuse an open main card whose definition, owner, tenant, date
        // window, composition and merge data all match. getMerge is unboxed here, so the
        // definition must carry a non-null flag.
        if (tmTask.getMerge()) {
            mainTask = getTask(bpmProcess.getTmTaskId(), bpmProcess.getPersonInCharge(), bpmProcess.getTenantId(),
                    dueMap.get("startTime"), dueMap.get("endTime"), true, bpmProcess.getCompositionId(),
                    tmTask.getMergeFields(), bpmProcess.getData().getJSONObject("atmcMergeData"));
        }
        boolean hasMainTask = mainTask != null;
        // With no reusable main card, a new one is inserted with mainTaskId 0. That makes addTask
        // skip the child-only fields: emergency, state, due date, sub-state, EOC data and
        // importance.
        if (!hasMainTask) {
            // 新建项目卡无需设置任务的优先级和紧急度
            mainTask = addTask(bpmProcess, dueMap, tmTask, sourceIds, sourceCount, 0L, tmTask.getMergeFields(),
                    bpmProcess.getData().getJSONObject("atmcMergeData"), "");
        }

        // 新增流程卡
        String remark = ""; // 任务描述
        if (bpmProcess.getData().containsKey("remark")) {
            remark = bpmProcess.getData().getString("remark");
        }
        // The process card is always a new child of the main card, and only it receives the remark
        // from data.
        Task task = addTask(bpmProcess, dueMap, tmTask, sourceIds, sourceCount, mainTask.getId(), tmTask.getMergeFields(), bpmProcess.getData().getJSONObject("atmcMergeData"), remark);

        // When the process joins an existing card, that card's source ids become the sorted union.
        // For example, main "a,b" (count 2) plus new "b,c" gives "a,b,c" with count 3. An empty
        // new list leaves a trailing comma that split drops. A main card with count 0 simply takes
        // the new ids and count.
        if (hasMainTask) {
            if (mainTask.getSourceCount() > 0) {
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

        // The process row is inserted only after its card exists, so it can store the card id.
        bpmProcess.setTaskId(task.getId());
        bpmProcessMapper.insert(bpmProcess);

        // 分布式锁保护活动定义的查询与新增
        String lockKey = getLockKey(bpmProcess);
        // The key depends only on tmTaskId, so concurrent creations for the same definition wait
        // on one lock even when their compositions differ.
        Lock lock = redisLockRegistry.obtain(lockKey);
        List<ActivityDefine> list = new ArrayList<>();
        boolean locked = false;
        try {
            // A timeout falls through silently and leaves list empty; see LOCK_TIME.
            if (lock.tryLock(LOCK_TIME, TimeUnit.SECONDS)) {
                locked = true;
                // Loads stored definitions for this task definition and composition.
                // addActivityDefines then updates or inserts them against the theme map and
                // returns only those the theme map currently lists, in its order.
                list = activityDefineMapper.selectByTmProjectId(bpmProcess.getTmTaskId(), bpmProcess.getCompositionId());
                // 根据任务定义同步活动定义
                list = addActivityDefines(list, bpmProcess.getTmTaskId(), bpmProcess.getCompositionId());

            }
        } catch (InterruptedException e) {
            // An interrupted wait becomes a BusinessException, which rolls back the process row
            // and cards inserted above.
            String message = MessageFormat.format("获取项目 {0} 的分布式锁失败", bpmProcess.getTmTaskId());
            throw BusinessException.create(message);
        } finally {
            // Unlock runs only when tryLock succeeded, so it never runs on a lock this thread does
            // not hold.
            if (locked) {
                lock.unlock();
            }
        }

        // Activity rows are inserted after the lock is released; this step only reads the
        // synchronized definitions.
        createActivities(list, bpmProcess);

        // 变更流程卡，变更子任务id
        if (BpmUtils.isChangedProcess(bpmProcess)) {
            // For a changed process, the new card id is handed to the changed-process service
            // together with the data payload.
            processChangedService.addChangedTaskId(task.getId(), bpmProcess.getData());
        }

        //收单用户Athena不需要通知
        try {
            if (!"Athena".equals(task.getPersonInCharge())) {
                System.out.println("--------------------------data数据----------------------------");
                System.out.println(bpmProcess.getData());
                System.out.println("--------------------------data数据----------------------------");
                // json-lib's JSONArray implements List, so the array from data is used directly as
                // the related-user list.
                List<String> relatedUsers = new ArrayList<>();
                if (bpmProcess.getData().containsKey("relatedUsers")) {
                    relatedUsers = (List) bpmProcess.getData().getJSONArray("relatedUsers");
                }
                String businessKey = "";
                if (bpmProcess.getData().containsKey("imBusinessKey")) {
                    businessKey = bpmProcess.getData().getString("imBusinessKey");
                }
                //发消息，添加成员
                EventFlowProjectCardGroupDTO model = new EventFlowProjectCardGroupDTO();
                // Matching bean properties copied from the card seed the group message before the
                // message-specific fields are set.
                BeanUtils.copyProperties(task, model);
                model.setType(EventFlowMqTypeEnum.flowProjectCard);
                model.setOperation(PtmMqOperation.ADD);
                model.setFlowUser(user); // 接收事件处理服务解析
                model.setHasMainTask(hasMainTask);
                model.setBusinessKey(businessKey);
                model.setRelatedUsers(relatedUsers);
                eventSendService.sendEventMqMessage(JsonUtils.objectToString(model));
            }
        } catch (Exception e) {
            // Failures in building or sending the group message are only logged, so they never
            // roll back the process creation.
            logger.error("创建群或者修改群成员失败：", e);
        }

        // The operator for the bus events comes from the request's auth context, not from the user
        // argument, which only goes into MQ payloads.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        //发任务事件
        ProjectCardDTO projectCardDTO = projectHandleService.getProjectCardById(task.getMainTaskId());
        // The project card is read by the main card id, so the event carries the main card's view
        // alongside the process card.
        TaskEventDTO taskEventDTO = TaskEventDTO.builder()
                .task(task)
                .bpmProcess(bpmProcess)
                .mainTask(mainTask)
                .projectCardDTO(projectCardDTO)//项目卡片
                .build();
        // EDIT when the process joined an existing main card, ADD when a new main card was created
        // for it.
        TaskEvent event = new TaskEvent(
                taskEventDTO,
                hasMainTask ? OperatorType.EDIT : OperatorType.ADD,
                authoredUser
        );
        asyncEventBus.post(event);

        if (!hasMainTask) {
            // 产生了新的项目卡
            TaskEventDTO mainTaskEvent = TaskEventDTO.builder()
                    .task(mainTask)
                    .bpmProcess(bpmProcess)
                    .build();
            // A freshly created main card also gets a CloseMainTaskEvent with operator type EDIT,
            // posted after the task event.
            CloseMainTaskEvent closeMainTaskEvent = new CloseMainTaskEvent(
                    mainTaskEvent,
                    OperatorType.EDIT,
                    authoredUser
            );
            asyncEventBus.post(closeMainTaskEvent);
        }

        // 发布流程更新日志
        senBkMq(task, bpmProcess, user);

        // The summary message below goes out only for new main cards. Unlike the messages sent
        // above, it waits until the transaction commits.
        if (!hasMainTask) {
            // 发布事件消息事件
            EventFlowSummaryDTO eventFlowSummaryDTO = new EventFlowSummaryDTO();
            eventFlowSummaryDTO.setCardType("task");
            eventFlowSummaryDTO.setCardId(task.getMainTaskId());
            eventFlowSummaryDTO.setOptType("add");
            eventFlowSummaryDTO.setType(EventFlowMqTypeEnum.flowProjectCard);
            eventFlowSummaryDTO.setOperation(PtmMqOperation.ADD);
            eventFlowSummaryDTO.setFlowUser(user);
            // 在事务成功提交后发送消息，以保证业务一致性
            try {
                // registerSynchronization throws when no transaction synchronization is active.
                // That is caught and logged, and the summary message is then not sent at all.
                TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                    @Override
                    public void afterCommit() {
                        /* 事务成功提交后发送消息 */
                        logger.info("transaction commit over ,send message event to eventbus");
                        // The callback captures eventFlowSummaryDTO and serializes it only at
                        // commit time.
                        eventSendService.sendEventMqMessage(JsonUtils.objectToString(eventFlowSummaryDTO));
                    }
                });
            } catch (Exception e) {
                logger.error("this transaction is not exist", e);
            }
        }
    }

    /**
     * For example, tmTaskId "T1" yields agileInteraction:atmc:ProcessHandleServiceImpl:T1; the
     * composition id is not part of the key.
     */
    private String getLockKey(BpmProcess bpmProcess) {
        String lockKey = MessageFormat.format("agileInteraction:atmc:ProcessHandleServiceImpl:{0}", bpmProcess.getTmTaskId());
        return lockKey;
    }

    /**
     * Builds and inserts one card. mainTaskId 0 marks a main card, and any positive value makes it
     * a child card under that id. Only children copy emergency, state, due date, sub-state, EOC
     * fields and a normalized importance from the process.
     */
    private Task addTask(BpmProcess bpmProcess,
                         Map<String, LocalDate> dueMap,
                         TmTaskDefineResponseDTO tmTask,
                         String sourceIds,
                         int sourceCount,
                         Long mainTaskId,
                         List<String> mergeFields,
                         JSONObject mergeData,
                         String remark) {
        Task task = new Task();
        task.setId(SnowflakeIdWorker.getInstance().newId());
        task.setTmTaskId(bpmProcess.getTmTaskId());
        task.setPersonInCharge(bpmProcess.getPersonInCharge());

        // The owner's display name comes from the user service; when that returns null, the name
        // stays unset.
        UserDTO userDTO = userService.query(bpmProcess.getPersonInCharge());
        if (userDTO != null) {
            task.setPersonInChargeName(userDTO.getName());
        }

        task.setDueDateTimeDistance(dueMap);
        // Card start and end are midnight of the dueMap days, so a missing startTime or endTime in
        // the map fails here.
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

        // The display name prefers a project name derived from the data, while projectName always
        // holds the serialized definition name.
        String projectName = processProjectService.getProjectName(bpmProcess.getData());
        if (StringUtils.isNotEmpty(projectName)) {
            task.setName(projectName);
        } else {
            task.setName(JsonUtils.objectToString(tmTask.getTaskName()));
        }
        task.setProjectName(JsonUtils.objectToString(tmTask.getTaskName()));

        task.setSourceCount(sourceCount);

        task.setTenantId(bpmProcess.getTenantId());

        // Main cards (mainTaskId 0) leave emergency, state, due date and sub-state unset here.
        if (mainTaskId > 0L) {
            task.setEmergency(bpmProcess.getEmergency());
            task.setState(bpmProcess.getState());
            task.setDueDate(bpmProcess.getDueDate());
            task.setSubState(bpmProcess.getSubState());
        }

        // 根据事业体code，获取eoc code、eoc cname、eoc ctype
        if (mainTaskId > 0L && null != bpmProcess.getBusinessUnit()) {
            // 通过eoc服务获取eoc信息
            BizUnitInfoDTO bizUnitInfoDTO = eocService.getBizUnitInfo(bpmProcess.getBusinessUnit());
            // The EOC lookup runs only for child cards with a business unit. Each field is copied
            // only when the service returned it non-null, while businessUnit itself is stored on
            // every card.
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

        // For child cards importance is collapsed to a flag: a data importance of 3 gives 1, while
        // 0, a negative value or a missing key gives 0.
        if (bpmProcess.getData() != null && mainTaskId > 0L) {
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

        // startChangedSubTaskId 固定为0
        task.setStartChangedSubTaskId(0L);


        task.setCompositionId(bpmProcess.getCompositionId());
        task.setSourceEntityName(tmTask.getSourceEntityName());

        // Only the configured merge fields are kept: fields [a] with data {a:1,b:2} store {"a":1}.
        // getTask later compares this stored string with the next process's merge data to decide
        // reuse. With no fields or no data, the column is left unset.
        if (mergeFields != null && mergeFields.size() > 0 && mergeData != null && !mergeData.isEmpty()) {
            Map<String, Object> mergeMap = new HashMap<>();
            for (String field : mergeFields) {
                mergeMap.put(field, mergeData.get(field));
            }
            task.setMergeData(JSONObject.fromObject(mergeMap).toString());
        }

        task.setTmPattern(tmTask.getPattern());
        // 设置任务描述 备注
        task.setRemark(remark);

        taskMapper.insert(task);

        return task;
    }

    /**
     * Inserts one activity per definition in sequence order and chains their times: each activity
     * starts at the running start time left by the previous one.
     */
    private void createActivities(List<ActivityDefine> activities, BpmProcess bpmProcess) {

        // Sorts the caller's list in place. Equal sequences compare as 0, and because the sort is
        // stable they keep the theme-map order.
        Collections.sort(activities, (o1, o2) -> {
            // 按升序排列
            if (o1.getTmSequence().equals(o2.getTmSequence())) {
                return 0;
            }

            return o1.getTmSequence() > o2.getTmSequence() ? 1 : -1;
        });

        // The chain starts at the process create time taken from the DTO. For example, with create
        // time 09:00 and a first activity of DAY 1, it ends at 09:00 the next day; a second
        // activity of HOUR 2 starts there and ends at 11:00.
        LocalDateTime startTime = bpmProcess.getCreateTime();
        for (ActivityDefine ad : activities) {
            Activity activity = new Activity();
            activity.setId(SnowflakeIdWorker.getInstance().newId());
            activity.setBpmProcessId(bpmProcess.getId());
            activity.setTaskId(bpmProcess.getTaskId());
            activity.setActivityDefineId(ad.getId());
            activity.setStartTime(startTime);
            activity.setName(ad.getTmActivityName());

            // The result is the start time for the next activity; this activity's end time is set
            // as a side effect.
            startTime = calActivityDueDate(startTime, bpmProcess, ad, activity);


            // Every new activity starts with no actual times, no exception flag and state 0.
            activity.setActualStartTime(null);
            activity.setActualEndTime(null);
            activity.setException(false);
            activity.setState(0);
            // 初始新建活动，为无状态。
            activity.setActivityState(ActivityState.UNKNOWN);

            activityMapper.insert(activity);
        }
    }

    /**
     * Sets an activity's end time and returns the next running start. dueDateType 0 adds a
     * relative duration, 1 reads a date from business data through ATDM, and 2 uses a constant
     * date. With no expected duration, the start is returned unchanged and the end time stays
     * null.
     */
    private LocalDateTime calActivityDueDate(LocalDateTime startTime, BpmProcess bpmProcess, ActivityDefine activityDefine, Activity activity) {
        if (activityDefine.getExpectedDuration() == null) {
            return startTime;
        }

        TmActivityExpectedDurationDTO expectedDuration = activityDefine.getExpectedDuration();
        if (expectedDuration.getDueDateType() == null) {
            // A missing dueDateType is written back as 0 on the definition object, so it is
            // treated as relative.
            expectedDuration.setDueDateType(0);
        }

        try {
            switch (expectedDuration.getDueDateType()) {
                // 相对时间
                case 0:
                    // Relative durations advance the running start: HOUR 3 from 10:00 gives an end
                    // of 13:00. A null type adds one minute. Any other type string leaves a
                    // zero-length activity whose end equals its start.
                    if ("DAY".equals(expectedDuration.getType())) {
                        startTime = startTime.plusDays(expectedDuration.getValue().intValue());
                    } else if ("HOUR".equals(expectedDuration.getType())) {
                        startTime = startTime.plusHours(expectedDuration.getValue().intValue());
                    } else if ("MINUTE".equals(expectedDuration.getType())) {
                        startTime = startTime.plusMinutes(expectedDuration.getValue().intValue());
                    } else if (null == expectedDuration.getType()) {
                        startTime = startTime.plusMinutes(1);
                    }
                    activity.setEndTime(startTime);
                    break;
                // 客户表单字段 (input)
                case 1:
                    // This branch needs a rule, a fetch action and a field path; without them no
                    // end time is set and the one-minute fallback below applies.
                    if (expectedDuration.getDueDateRule() != null &&
                            expectedDuration.getDueDateRule().getGetDateAction() != null &&
                            StringUtils.isNotEmpty(expectedDuration.getDueDateRule().getDueDateField())) {
                        // ATDM 接口公共入参
                        QueryDataByActionVO queryDataByActionVO = new QueryDataByActionVO();
                        queryDataByActionVO.setTmAction(expectedDuration.getDueDateRule().getGetDateAction());
                        queryDataByActionVO.setBpmData(bpmProcess.getData());
                        queryDataByActionVO.setBusinessUnit(bpmProcess.getBusinessUnit());

                        BaseResultDTO<JSONObject> aglieQueryDataResponseDTO = atdmService.getDataByAction(queryDataByActionVO);
                        // A non-200 status or a null response also leaves the end unset for the
                        // fallback.
                        if (aglieQueryDataResponseDTO.getStatus() == 200 && aglieQueryDataResponseDTO.getResponse() != null) {
                            // The field path is read as two segments, array key then date field:
                            // "items.dueDate" reads dueDate from each object in response.items. A
                            // path without a dot fails on fieldPaths[1] and lands in the catch
                            // below.
                            String[] fieldPaths = expectedDuration.getDueDateRule().getDueDateField().split("\\.");

                            JSONObject response = aglieQueryDataResponseDTO.getResponse();
                            // MIN stands for no date found, and the loop keeps the latest date
                            // across all items.
                            LocalDateTime dueDate = LocalDateTime.MIN;// 未取到日期时保持MIN时间
                            Object data = response.get(fieldPaths[0]);
                            if (data instanceof JSONArray) {
                                JSONArray dataList = (JSONArray) data;
                                for (Object dataItem : dataList) {
                                    if (dataItem instanceof JSONObject) {
                                        String dateCharSequence = (((JSONObject) dataItem).getString(fieldPaths[1]));
                                        // 仅有日期时补全为当天23:59:59
                                        if (!dateCharSequence.contains(":")) {
                                            dateCharSequence += " 23:59:59";
                                        }
                                        LocalDateTime date = TimeUtils.parse(dateCharSequence);
                                        if (date.isAfter(dueDate)) {
                                            dueDate = date;
                                        }
                                    }
                                }
                            }

                            // Only a found date later than the running start moves the chain
                            // forward. Otherwise the activity ends at its start and the next one
                            // starts at the same time.
                            if (dueDate.isAfter(LocalDateTime.MIN) && dueDate.isAfter(startTime)) {
                                startTime = dueDate;
                                activity.setEndTime(startTime);
                            }else {
                                activity.setEndTime(startTime);
                            }
                        }
                    }
                    break;
                case 2:
                    //写死时间
                    DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");
                    // Constant dates use yyyyMMdd and cover that whole day, from midnight to
                    // 23:59:59. The running start is not advanced, so the next activity does not
                    // chain from this date.
                    LocalDateTime dt = LocalDate.parse(expectedDuration.getConstantValue(), dateTimeFormatter).atStartOfDay();
                    activity.setStartTime(dt);
                    activity.setEndTime(dt.plusDays(1).minusSeconds(1));
                    break;
                default:
                    break;
            }
            // Any branch that left the end unset, including unknown dueDateType values, gets a
            // one-minute activity and advances the chain by that minute.
            if (activity.getEndTime() == null) {
                startTime = startTime.plusMinutes(1);
                activity.setEndTime(startTime);
            }
        } catch (Exception ex) {
            // Any exception, such as a thrown ATDM call, a bad date string or a short field path,
            // is logged at warn level. The activity then falls back to a one-minute duration, so
            // one bad definition does not abort process creation.
            log.warn(ex.getMessage(), ex);
            startTime = startTime.plusMinutes(1);
            activity.setEndTime(startTime);
        }
        return startTime;
    }

    /**
     * Reconciles stored activity definitions with the theme map's activities for this task
     * definition and composition. Matching is by tmActivityId: matched rows are updated only when
     * a compared field changed, and unmatched activities are inserted. Stored definitions missing
     * from the theme map are neither deleted nor returned.
     */
    private List<ActivityDefine> addActivityDefines(List<ActivityDefine> oldActivities, String tmTaskId, String compositionId) {
        List<ActivityDefine> list = new ArrayList<>();
        TmActivitiesResponseDTO tmActivities = themeMapService.getActivities(tmTaskId, compositionId);
        if (tmActivities == null) {
            // A null theme map response aborts with an error naming the task definition, which
            // rolls back the whole creation.
            throw ErrorCodeEnum.KM_NOT_FIND_ACTIVITY_DEFINITION.getBusinessExceptionWithArgs(tmTaskId);
        }

        List<TmActivityResponseDTO> activities = tmActivities.getActivities();

        for (TmActivityResponseDTO ac : activities) {
            // Null merge and showFlow flags are set to false on the response objects, so the
            // comparisons and inserts below see a concrete value.
            if (ac.getMerge() == null) {
                ac.setMerge(false);
            }
            if (ac.getShowFlow() == null) {
                ac.setShowFlow(false);
            }

            // Overdue rules are compared and stored as a JSON string, with an empty string when
            // there are none.
            String overdueRules = "";
            if (CollectionUtils.isNotEmpty(ac.getOverdueRules())) {
                overdueRules = JsonUtils.objectToString(ac.getOverdueRules());
            }

            // When several stored rows share the activity id, only the first is reconciled.
            ActivityDefine existDefine = oldActivities.stream().filter(x -> x.getTmActivityId().equals(ac.getActivityId())).findFirst().orElse(null);
            if (existDefine != null) {
                boolean isUpdate = false;
                existDefine.setTmTaskId(tmTaskId);
                existDefine.setTmActivityId(ac.getActivityId());

                String tmActivityName = JsonUtils.objectToString(ac.getActivityName());
                if (!Objects.equals(tmActivityName, existDefine.getTmActivityName())) {
                    existDefine.setTmActivityName(tmActivityName);
                    isUpdate = true;
                }

                if (!Objects.equals(ac.getSequence(), existDefine.getTmSequence())) {
                    existDefine.setTmSequence(ac.getSequence());
                    isUpdate = true;
                }

                if (!Objects.equals(ac.isMilestone(), existDefine.getTmMilestone())) {
                    existDefine.setTmMilestone(ac.isMilestone());
                    isUpdate = true;
                }

                if (!Objects.equals(ac.getShowFlow(), existDefine.getTmShowFlow())) {
                    existDefine.setTmShowFlow(ac.getShowFlow());
                    isUpdate = true;
                }

                // Null duration type and value are normalized to "" and 0, the same way inserts
                // store them, so an unchanged definition is not seen as changed.
                String expectedDurationType = ac.getExpectedDuration().getType() == null ? "" : ac.getExpectedDuration().getType();
                Integer expectedDurationValue = ac.getExpectedDuration().getValue() == null ? 0 : ac.getExpectedDuration().getValue().intValue();

                if (!Objects.equals(expectedDurationType, existDefine.getTmExecuteDurationType())) {
                    existDefine.setTmExecuteDurationType(expectedDurationType);
                    isUpdate = true;
                }

                if (!Objects.equals(expectedDurationValue, existDefine.getTmExecuteDurationValue())) {
                    existDefine.setTmExecuteDurationValue(expectedDurationValue);
                    isUpdate = true;
                }

                // The stored flag is true for every execute type except AUTO, including a null
                // type.
                boolean executeType = !"AUTO".equals(ac.getExecuteType());
                if (!Objects.equals(executeType, existDefine.getTmExecuteType())) {
                    existDefine.setTmExecuteType(executeType);
                    isUpdate = true;
                }

                // Null pattern and category are stored as NONE, matching the insert path.
                String pattern = ac.getPattern() == null ? "NONE" : ac.getPattern();
                if (!Objects.equals(pattern, existDefine.getTmPattern())) {
                    existDefine.setTmPattern(pattern);
                    isUpdate = true;
                }

                String category = ac.getCategory() == null ? "NONE" : ac.getCategory();
                if (!Objects.equals(category, existDefine.getTmCategory())) {
                    existDefine.setTmCategory(category);
                    isUpdate = true;
                }

                if (!Objects.equals(ac.getMerge(), existDefine.isMerge())) {
                    existDefine.setMerge(ac.getMerge());
                    isUpdate = true;
                }

                if (!Objects.equals(overdueRules, existDefine.getOverdueRules())) {
                    existDefine.setOverdueRules(overdueRules);
                    isUpdate = true;
                }

                // The expected duration is replaced on every pass without setting isUpdate, so
                // createActivities uses the theme map's current duration even when no compared
                // column changed.
                existDefine.setExpectedDuration(ac.getExpectedDuration());

                // Rows are written only when a compared field differs, which avoids an update per
                // activity on every process creation.
                if (isUpdate) {
                    activityDefineMapper.updateById(existDefine);
                }
                list.add(existDefine);
            } else {
                // New definitions get a fresh id and carry the composition id; existing ones keep
                // theirs.
                ActivityDefine activityDefine = new ActivityDefine();
                activityDefine.setId(SnowflakeIdWorker.getInstance().newId());
                activityDefine.setTmTaskId(tmTaskId);
                activityDefine.setTmActivityId(ac.getActivityId());
                activityDefine.setTmActivityName(JsonUtils.objectToString(ac.getActivityName()));
                activityDefine.setTmSequence(ac.getSequence());
                activityDefine.setTmExecuteDurationType(ac.getExpectedDuration().getType() == null ? "" : ac.getExpectedDuration().getType());
                activityDefine.setTmExecuteDurationValue(ac.getExpectedDuration().getValue() == null ? 0 : ac.getExpectedDuration().getValue().intValue());

                activityDefine.setExpectedDuration(ac.getExpectedDuration());

                activityDefine.setTmExecuteType(!("AUTO".equals(ac.getExecuteType())));
                activityDefine.setTmMilestone(ac.isMilestone());

                activityDefine.setTmPattern(ac.getPattern() == null ? "NONE" : ac.getPattern());
                activityDefine.setTmCategory(ac.getCategory() == null ? "NONE" : ac.getCategory());

                activityDefine.setCompositionId(compositionId);
                activityDefine.setOverdueRules(overdueRules);
                if (ac.getShowFlow() == null) {
                    activityDefine.setTmShowFlow(false);
                } else {
                    activityDefine.setTmShowFlow(ac.getShowFlow());
                }

                activityDefine.setMerge(ac.getMerge());
                activityDefineMapper.insert(activityDefine);
                list.add(activityDefine);
            }
        }
        return list;
    }

    /**
     * Applies a state change to an existing process and its card, then carries completion over to
     * the main card. The process row is updated first, and the card is loaded by the stored
     * taskId, so that card must exist.
     */
    private void updateProcessState(BpmProcess bpmProcessInDb, BpmProcess bpmProcess, AuthoredUser user) {
        bpmProcessInDb.setState(bpmProcess.getState());
        bpmProcessInDb.setClosedTime(bpmProcess.getClosedTime());
        bpmProcessInDb.setEmergency(bpmProcess.getEmergency());
        bpmProcessInDb.setSubState(bpmProcess.getSubState());
        bpmProcessInDb.setData(bpmProcess.getData());
        bpmProcessMapper.updateById(bpmProcessInDb);

        // The card's closed time, emergency and sub-state come from the incoming process. Its
        // state comes from the just-updated row, which holds the same value.
        Task task = taskMapper.selectById(bpmProcessInDb.getTaskId());
        task.setState(bpmProcessInDb.getState());
        task.setClosedTime(bpmProcess.getClosedTime());
        task.setEmergency(bpmProcess.getEmergency());
        task.setSubState(bpmProcess.getSubState());

        // The remark is overwritten only when data has the key; otherwise the card keeps its
        // remark.
        if (bpmProcess.getData().containsKey("remark")) {
            task.setRemark(bpmProcess.getData().getString("remark"));
        }

        taskMapper.updateByProcess(task);

        // The main card may be null. closeMainTaskByMerge returns false in that case, and the
        // removal step below checks for it.
        Task mainTask = taskMapper.selectById(task.getMainTaskId());

        boolean closedMainTask = false;

        // Completion work runs only when BpmUtils reports the new state complete. Changed-task ids
        // are cleared according to whether this is a changed or an original process, and then the
        // main card may be closed.
        if (BpmUtils.processIsComplete(bpmProcessInDb.getState())) {
            if (BpmUtils.isChangedProcess(bpmProcessInDb)) {
                processChangedService.emptyChangedTaskIdForChangedProcessCompleted(bpmProcessInDb);
            } else {
                processChangedService.emptyChangedTaskIdForOriginalProcessCompleted(bpmProcessInDb);
            }
            // 合并主项目卡状态联动变化。
            closedMainTask = closeMainTaskByMerge(mainTask, task, bpmProcess, user);

            // The close group message is sent whenever the main card is complete, whether it was
            // closed just now or earlier. Failures are logged and do not roll back the update.
            if (mainTask != null && mainTask.getState() != null && BpmUtils.processIsComplete(mainTask.getState())) {
                try {
                    String businessKey = "";
                    if (bpmProcess.getData().containsKey("imBusinessKey")) {
                        businessKey = bpmProcess.getData().getString("imBusinessKey");
                    }
                    removeTaskAndBacklogTeam(mainTask, bpmProcessInDb.getId(), user, businessKey);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }

        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();

        // The emergency value is set after the row update, so it reaches the event payload but is
        // not written by the updateById above.
        bpmProcessInDb.setEmergencyValue(bpmProcess.getEmergencyValue());
        //异步
        //发任务事件
        ProjectCardDTO projectCardDTO = projectHandleService.getProjectCardById(task.getMainTaskId());

        TaskEventDTO taskEventDTO = TaskEventDTO.builder()
                .projectCardDTO(projectCardDTO)
                .task(task)
                .mainTask(mainTask)
                .bpmProcess(bpmProcessInDb)
                .build();
        // CLOSE when this call closed the main card, otherwise EDIT.
        TaskEvent event = new TaskEvent(taskEventDTO, closedMainTask ? OperatorType.CLOSE : OperatorType.EDIT, authoredUser);
        asyncEventBus.post(event);

        // The log message carries the card snapshot but the incoming process data.
        senBkMq(task, bpmProcess, user);
    }

    /**
     * Sends a flow project message right away, before commit. It carries the card's id, tenant,
     * definition, state, source ids and business unit, plus the process data and the flow user.
     */
    private void senBkMq(Task task, BpmProcess bpmProcess, AuthoredUser user) {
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
    }

    /**
     * Finds an open card to reuse. A row must match definition, dates, tenant, owner and
     * composition, and have a state of 2 or less, null or empty. isMainTask selects rows with
     * main_task_id 0 or non-zero. Without merge fields, only cards with null merge_data qualify
     * and the first row wins.
     */
    private Task getTask(String tmTaskId, String personInCharge, String tenantId, LocalDate startTime,
                         LocalDate endTime, boolean isMainTask, String compositionId, List<String> mergeFields, JSONObject mergeData) {
        QueryWrapper<Task> queryWrapper = new QueryWrapper<>();
        queryWrapper = queryWrapper.eq("tm_task_id", tmTaskId).eq("start_time", startTime)
                .eq("end_time", endTime).eq("tenant_id", tenantId)
                .eq("person_in_charge", personInCharge);

        // 合并项目卡采用特殊的状态查询
        queryWrapper.apply("(state <= 2 OR state IS NULL OR state = '')");

        if (isMainTask) {
            queryWrapper.eq("main_task_id", 0L);
        } else {
            queryWrapper.ne("main_task_id", 0L);
        }
        queryWrapper.eq("composition_id", compositionId);
        if (mergeFields == null || mergeFields.size() == 0) {
            queryWrapper.isNull("merge_data");
        }

        List<Task> taskList = taskMapper.selectList(queryWrapper);
        if (taskList.size() > 0) {
            Task resultTask = null;
            // With merge fields, the incoming values are projected onto those fields and compared
            // with each row's stored merge_data as maps. For fields [a] and data {a:1}, a row with
            // {"a":1} matches and {"a":2} does not. A row with empty merge_data matches only when
            // the incoming merge data is null or empty.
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
                    } else if (StringUtils.isEmpty(mergeStr)) {
                        continue;
                    }
                    JSONObject taskMergeData = JSONObject.fromObject(mergeStr);
                    Map<String, Object> taskMergeMap = new HashMap<>();
                    for (Object key : taskMergeData.keySet()) {
                        taskMergeMap.put(key.toString(), taskMergeData.get(key));
                    }
                    // Map equality compares keys and values, so a row stored with extra or fewer
                    // keys never matches.
                    boolean isEqual = mergeMap.equals(taskMergeMap);
                    if (isEqual) {
                        resultTask = task;
                        break;
                    } else {
                        resultTask = null;
                    }
                }
            } else {
                resultTask = taskList.get(0);
            }
            return resultTask;
        }
        // No candidate rows, or no row with equal merge data, yields null, and createProcess then
        // inserts a new main card.
        return null;
    }

    /**
     * Maps the DTO and its data payload onto a BpmProcess. A missing key becomes null, an empty
     * string or now depending on the field, and the engine type is always FlowEngine.
     */
    private BpmProcess transformBpmProcessDTO(BpmProcessDTO bpmProcessDTO) throws ParseException {
        JSONArray sourceIds = null;
        // sourceIds may be a JSON array or a comma-separated string: "a,b" becomes ["a","b"], and
        // an empty string leaves the field null.
        if (bpmProcessDTO.getData() != null && bpmProcessDTO.getData().containsKey("sourceIds") &&
                bpmProcessDTO.getData().get("sourceIds") != null) {
            Object oriSourceIds = bpmProcessDTO.getData().get("sourceIds");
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

        // Without processEmergency the value defaults to 50. emergency becomes 1 only when the
        // value equals BpmProcessDTO.BPM_PROCESS_EMERGENCY, while emergencyValue keeps the raw
        // number.
        int emergency = 50;
        if (bpmProcessDTO.getData() != null && bpmProcessDTO.getData().containsKey("processEmergency")) {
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

                .changedOriginalSubTaskIds(bpmProcessDTO.getData() != null && bpmProcessDTO.getData().containsKey("changedOriginalSubTaskIds") ?
                        bpmProcessDTO.getData().getJSONArray("changedOriginalSubTaskIds") : null)
                .compositionId(bpmProcessDTO.getData() != null && bpmProcessDTO.getData().containsKey("compositionId") ?
                        bpmProcessDTO.getData().getString("compositionId") : null)
                .proxyToken(bpmProcessDTO.getData() != null && bpmProcessDTO.getData().containsKey("proxyToken") ?
                        bpmProcessDTO.getData().getString("proxyToken") : null)
                .engineType(BpmEngineCategoryEnum.FlowEngine.getCategory())
                .traceId(bpmProcessDTO.getTraceId())
                .build();

        // A missing composition is stored as an empty string, so inserts and the composition_id
        // lookups in getTask use the same value.
        if (bpmProcess.getCompositionId() == null) {
            bpmProcess.setCompositionId("");
        }

        return bpmProcess;
    }

    /**
     * Sends a CLOSE group message for the main card, tagged with the process id and the business
     * key taken from data.
     */
    public void removeTaskAndBacklogTeam(Task mainTask, Long bpmProcessId, AuthoredUser user, String businessKey) {

        EventFlowProjectCardGroupDTO model = new EventFlowProjectCardGroupDTO();
        model.setId(mainTask.getId());
        model.setBpmProcessId(bpmProcessId);
        model.setType(EventFlowMqTypeEnum.flowProjectCard);
        model.setOperation(PtmMqOperation.CLOSE);
        model.setFlowUser(user);
        model.setBusinessKey(businessKey);
        eventSendService.sendEventMqMessage(JsonUtils.objectToString(model));
    }

    /**
     * 流程 合并 项目卡对应状态更新。
     *
     * @param mainTask     主卡片
     * @param task         子流程卡片
     * @param bpmProcess   bpm 流程
     * @param authoredUser 当前用户
     * @return 确实执行合并关闭逻辑
     */
    private boolean closeMainTaskByMerge(Task mainTask, Task task, BpmProcess bpmProcess, AuthoredUser authoredUser) {
        // Decides whether finishing this process closes its main card. For non-merge definitions,
        // the main card takes the process state without further checks and the method reports
        // true.
        if (mainTask == null) {
            return false;
        }
        // The definition is fetched again here; a null result leaves the main card untouched.
        TmTaskDefineResponseDTO tmTask = themeMapService.getTask(bpmProcess.getTmTaskId());
        if (tmTask == null) {
            log.info("closeMainTaskByMerge 项目卡不满足关闭条件：{}", bpmProcess.getProcessSerialNumber());
            return false;
        }
        // 1- 判断是否 合并项目卡。
        if (!tmTask.getMerge()) {
            mainTask.setState(bpmProcess.getState());
            mainTask.setClosedTime(bpmProcess.getClosedTime());
            taskMapper.updateById(mainTask);
            return true;
        }
        // 2 可否关闭
        LocalDateTime nowTime = LocalDateTime.now();
        // The child's end date is stretched to 23:59:59 of that day. For example, a child ending
        // at midnight of day D gives day D 23:59:59, and a merged main card closes only once now
        // is past that.
        DateTimeFormatter endTimeFormtter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        String endTimeStr = endTimeFormtter.format(task.getEndTime());
        String jobTime = endTimeStr + " 23:59:59";
        endTimeFormtter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime realEndTime = LocalDateTime.parse(jobTime, endTimeFormtter);

        // 主卡片未完成且当前时间已过截止日，则尝试关闭主卡片。
        if (mainTask.getState() == null ||
                !BpmUtils.processIsComplete(mainTask.getState())) {
            // An already complete main card is left alone. The closed time is set before the
            // all-children check but is saved only if closeMainTaskByFlow updates the card.
            if (nowTime.isAfter(realEndTime)) {
                mainTask.setClosedTime(bpmProcess.getClosedTime());
                boolean isAllProcessClosed = closeMainTaskByFlow(mainTask, bpmProcess.getState());
                if (isAllProcessClosed) {
                    return true;
                }
            }
        }
        log.info("closeMainTaskByMerge 项目卡不满足关闭条件：{}", bpmProcess.getProcessSerialNumber());
        return false;

    }

    /**
     * 根据流程卡的完成状态联动主卡的完成状态
     * 判断当前主卡下所有流程卡的完成状态，全部完成才更新主卡的完成状态
     *
     * @param mainTask 主项目卡
     * @param state    主卡片状态
     */
    public boolean closeMainTaskByFlow(Task mainTask, Integer state) {
        //获取主卡下的所有流程卡
        Map<String, Object> paramMap = new HashMap<>();
        // Closes the main card only when every card whose main_task_id is this card's id is
        // complete. With no child rows the check passes and the card is closed. The state passed
        // in is the finishing process's state.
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
        // The main card takes the supplied state and is written with updateById, together with any
        // closed time the caller set on it.
        if (isAllClosed) {
            mainTask.setState(state);
            taskMapper.updateById(mainTask);
        }
        return isAllClosed;
    }
}
