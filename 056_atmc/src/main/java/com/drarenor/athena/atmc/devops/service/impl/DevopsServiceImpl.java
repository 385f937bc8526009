/*
 * Publishes devops monitoring messages as JSON text to a RabbitMQ exchange, keeps a devops log of
 * BPM exceptions, and builds per-tenant task lists and summaries from that log.
 * processBpmExceptionMessage inserts or updates one log row per tenant, serial number, activity id
 * and activity OID, and links it to BPM process, activity and step row ids through chained lookups
 * where 0 means not found. querySummary and queryAppList both load rows through
 * devopsLogMapper.queryAppList and pass them to caculateTaskType, which marks rows normal or
 * blocked against the error log records and appends blocked items for records no row absorbed.
 * sendApiErrorInfoMq follows PTM work item, activity, task and project records before sending, and
 * stops quietly if any of them is missing.
 */
package com.drarenor.athena.atmc.devops.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmProcessMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.dao.DevopsLogMapper;
import com.drarenor.athena.atmc.devops.model.DevopsAppItemResponseDTO;
import com.drarenor.athena.atmc.devops.model.DevopsAppListReuqestDTO;
import com.drarenor.athena.atmc.devops.model.DevopsErrorType;
import com.drarenor.athena.atmc.devops.model.DevopsEspErrorInfoMqDTO;
import com.drarenor.athena.atmc.devops.model.DevopsExceptionMqDTO;
import com.drarenor.athena.atmc.devops.model.DevopsExtendDTO;
import com.drarenor.athena.atmc.devops.model.DevopsSummaryResponseDTO;
import com.drarenor.athena.atmc.devops.model.DevopsTaskOperationMqDTO;
import com.drarenor.athena.atmc.devops.model.DevopsType;
import com.drarenor.athena.atmc.devops.model.ErrorInfoWorkItemApiDTO;
import com.drarenor.athena.atmc.devops.service.DevopsService;
import com.drarenor.athena.atmc.domain.DevopsLog;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivityRecordDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response.TmAppDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DevopsServiceImpl implements DevopsService {
    private static final Logger log = LoggerFactory.getLogger(DevopsServiceImpl.class);

    private final String QUEUE_NAME = "it_sys_error";
    private final String EXCHANGE_NAME = "it.sys.exchange";
    /**
     * Routing key shared by sendExceptionMessage and sendApiErrorInfoMq, so both kinds of error
     * message reach the same consumers on this exchange.
     */
    private final String ROUTER_KEY_SOLVE = "mon.error";
    private final String ROUTER_KEY_PROCESS = "mon.process";
    private final String ROUTER_KEY_TASK_SUBMIT = "mon.activity";
    /**
     * Localized labels as JSON text keyed by locale; caculateTaskType stores them in an item's
     * exception field so the client can choose the language.
     */
    public static final String SOLVE_PROBLEM = "{\"zh_TW\":\"異常排除任務\",\"en_US\":\"Solve Problem tasks\",\"zh_CN\":\"异常排除任务\"}";
    public static final String OVERDUE = "{\"zh_TW\":\"逾時任務\",\"en_US\":\"Overdue tasks\",\"zh_CN\":\"逾时任务\"}";
    /**
     * Appended through QueryWrapper.last so each id lookup returns at most one row; MyBatis-Plus
     * selectOne throws when more than one row matches, so this keeps duplicate BPM rows from
     * failing the lookup.
     */
    public static final String LIMIT_SQL = " limit 1";
    public static final String COUNT = "count";

    private final String DEVOPS_COLLECTION_NAME = "devops";


    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private DevopsLogMapper devopsLogMapper;

    @Autowired
    private BpmProcessMapper bpmProcessMapper;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    @Resource
    private ThemeMapService themeMapService;

    @Autowired
    @Qualifier("atmcDevopsMongoTemplate")
    private MongoTemplate atmcDevopsMongoTemplate;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private PtmService ptmService;

    /**
     * Serializes the message to a JSON string before sending, so consumers get text rather than a
     * converted Java object; a null message is logged and then rejected with
     * IllegalArgumentException before anything is sent.
     */
    @Override
    public void sendExceptionMessage(DevopsExceptionMqDTO message) {
        log.info("[sendExceptionMessage] 内容：{}",JsonUtils.objectToString(message));
        if (message == null ) throw new IllegalArgumentException("[sendExceptionMessage] message 为 null");
        rabbitTemplate.convertAndSend(EXCHANGE_NAME, ROUTER_KEY_SOLVE, JsonUtils.objectToString(message));
    }

    /**
     * Same flow as sendExceptionMessage but accepts any object and routes it with the process key.
     */
    @Override
    public void sendProcessMessage(Object message) {
        log.info("[sendProcessMessage] 内容：{}",JsonUtils.objectToString(message));
        if (message == null)    throw new IllegalArgumentException("[sendProcessMessage] message 为 null");
        rabbitTemplate.convertAndSend(EXCHANGE_NAME, ROUTER_KEY_PROCESS, JsonUtils.objectToString(message));
    }

    /**
     * Same flow as sendExceptionMessage, routed with the activity key for task submit events.
     */
    @Override
    public void sendTaskSubmitOperationMessage(DevopsTaskOperationMqDTO message) {
        log.info("[sendTaskSubmitOperationMessage] 内容：{}",JsonUtils.objectToString(message));
        if (message == null)
            throw new IllegalArgumentException("[sendTaskSubmitOperationMessage] message 为 null");
        rabbitTemplate.convertAndSend(EXCHANGE_NAME, ROUTER_KEY_TASK_SUBMIT, JsonUtils.objectToString(message));
    }

    /**
     * Runs in one transaction, so the lookup and the insert or update roll back together on any
     * exception. Serial number and activity id must be non-blank; tenant id is not checked.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void processBpmExceptionMessage(DevopsExceptionMqDTO message) {
        if (StringUtils.isBlank(message.getProcessSerialNumber())) throw new IllegalArgumentException("message.processSerialNumber 为 null");
        if (StringUtils.isBlank(message.getProcessActivityId())) throw new IllegalArgumentException("message.processActivityId 为 null");
        // A null OID becomes an empty string so the lookup key below and the value later stored by
        // translate agree.
        if (message.getProcessActivityOID() == null) message.setProcessActivityOID("");

        //查询是否存在
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("tenant_id", message.getTenantId());
        queryMap.put("process_serial_number", message.getProcessSerialNumber());
        queryMap.put("process_activity_id", message.getProcessActivityId());
        queryMap.put("process_activity_oid", message.getProcessActivityOID());
        // selectByMap matches on equality of all four columns; if more than one row matches, only
        // the first one is updated.
        List<DevopsLog> list = devopsLogMapper.selectByMap(queryMap);

        if (CollectionUtils.isNotEmpty(list)) {//exist
            updateBpmExceptionMessage(message,list.get(0));
        }
        else {
            createBpmExceptionMessage(message);
        }
    }
    /**
     * New rows start with all three BPM ids at 0 (set in translate), then setBpmInfo resolves
     * whatever it can before the insert.
     */
    private void createBpmExceptionMessage(DevopsExceptionMqDTO message) {
        DevopsLog devopsLog = translate(message);
        setBpmInfo(devopsLog);
        devopsLogMapper.insert(devopsLog);
    }

    /**
     * Only the exception text, error flag and, on Ok, the closed time change; other fields keep
     * their stored values. setBpmInfo runs again, so ids that could not be resolved when the row
     * was created get another chance.
     */
    private void updateBpmExceptionMessage(DevopsExceptionMqDTO message,DevopsLog devopsLog) {
        devopsLog.setException(message.getException());
        devopsLog.setIsError(message.getIsError());

        if (Objects.equals(message.getIsError(), DevopsErrorType.Ok.getValue())) {
            devopsLog.setClosedTime(LocalDateTime.now());
        }
        setBpmInfo(devopsLog);
        devopsLogMapper.updateById(devopsLog);
    }

    /**
     * Resolves ids in the chain process, then activity, then step, where each lookup needs the one
     * before and 0 means not found. The process lookup runs only while the stored process id is
     * still 0, while the activity and step lookups run again whenever a process id is known.
     * Example: process found as 42 but no activity row gives activity id 0, and the step id is
     * left as it was (0 for a new row).
     */
    private void setBpmInfo(DevopsLog devopsLog){
        if (Objects.equals(devopsLog.getBpmProcessId(), 0L))
            devopsLog.setBpmProcessId(getBpmProcessSqlId(devopsLog.getTenantId(), devopsLog.getProcessSerialNumber()));
        if (!Objects.equals(devopsLog.getBpmProcessId(), 0L)) {
            devopsLog.setBpmActivityId(getBpmActivitySqlId(devopsLog.getBpmProcessId(), devopsLog.getProcessActivityId()));
            if (!Objects.equals(devopsLog.getBpmActivityId(),0L)) {
                devopsLog.setBpmActivityStepId(getBpmActivityStepSqlId(devopsLog.getBpmActivityId(), devopsLog.getProcessActivityOid()));
            }
        }
    }

    /**
     * Copies the message into a new log entity with all BPM ids at 0 so that setBpmInfo knows to
     * resolve them. A message that already reports Ok is closed at once with the current time.
     */
    private DevopsLog translate(DevopsExceptionMqDTO message){
        DevopsLog devopsLog = DevopsLog.builder()
                .bpmProcessId(0L)
                .bpmActivityId(0L)
                .bpmActivityStepId(0L)
                .traceId(message.getTraceId())
                .appId(message.getAppId())
                .exceptionType(message.getExceptionType())
                .tenantId(message.getTenantId())
                .processSerialNumber(message.getProcessSerialNumber())
                .processActivityId(message.getProcessActivityId())
                .processActivityOid(message.getProcessActivityOID())
                .createdTime(message.getCreatedTime())
                .exception(message.getException())
                .isError(message.getIsError()).build();

        if (Objects.equals(message.getIsError(), DevopsErrorType.Ok.getValue())) {
            devopsLog.setClosedTime(LocalDateTime.now());
        }
        return devopsLog;
    }

    /**
     * Returns the BPM process row id for this tenant and serial number, or 0L when there is none;
     * the two sibling lookups below follow the same pattern with 0L as the not-found value.
     */
    private Long getBpmProcessSqlId(String tenantId, String processSerialNumber) {
        QueryWrapper<BpmProcess> queryWrapper = new QueryWrapper<>();
        queryWrapper.select("id").eq("process_serial_number", processSerialNumber).eq("tenant_id", tenantId).last(LIMIT_SQL);
        BpmProcess bpmProcessInDb = bpmProcessMapper.selectOne(queryWrapper);
        if (bpmProcessInDb != null) return bpmProcessInDb.getId();
        return 0L;
    }

    private Long getBpmActivitySqlId(Long bpmProcessSqlId, String processActivityId) {
        QueryWrapper<BpmActivity> queryWrapper = new QueryWrapper<>();
        queryWrapper.select("id").eq("bpm_process_id", bpmProcessSqlId).eq("activity_id", processActivityId).last(LIMIT_SQL);
        BpmActivity bpmActivity = bpmActivityMapper.selectOne(queryWrapper);
        if (bpmActivity != null) return bpmActivity.getId();
        return 0L;
    }

    private Long getBpmActivityStepSqlId(Long bpmActivitySqlId, String processActivityOid) {
        QueryWrapper<BpmActivityStep> queryWrapper = new QueryWrapper<>();
        queryWrapper.select("id").eq("activity_id", bpmActivitySqlId).eq("bpm_activity_oid", processActivityOid).last(LIMIT_SQL);
        BpmActivityStep bpmActivityStep = bpmActivityStepMapper.selectOne(queryWrapper);
        if (bpmActivityStep != null) return bpmActivityStep.getId();
        return 0L;
    }

    /**
     * Builds a summary from the same rows as queryAppList with no extra filters: blocked counts
     * the items under the "blocked" type key, normal is total minus blocked, and total counts
     * every item, including blocked items appended by caculateTaskType. Example: 5 items with 2
     * typed blocked give blocked 2, normal 3, total 5.
     */
    @Override
    public DevopsSummaryResponseDTO querySummary(AuthoredUser user) {
        DevopsSummaryResponseDTO.DevopsSummary summary = new DevopsSummaryResponseDTO.DevopsSummary();
        List<DevopsSummaryResponseDTO.DevopsSummaryItem> totalList = new ArrayList<>();
        Map<String, Object> paramMap = new HashMap<>();
        //租户过滤条件 必须填入
        paramMap.put("tenantId", user.getTenantId());

        /**
         * 1.先计算运作中任务
         * 2. 获取所有有异常的项目 实例 变成 Blocked
         * 3. 获取运作中任务是否已经遍历过 如果 异常运作中数量不为 0 再遍历 异常运作中数组  并且 List<item> 里面没有这个项目
         *      因为当有异常时 我们创建一个 type：blocked 的 item
         */
        List<DevopsAppItemResponseDTO> list = devopsLogMapper.queryAppList(paramMap);
        //2.计算任务状态
        caculateTaskType(list, paramMap);
        // Copies each item into a summary item field by field; task title becomes task name,
        // request time becomes process start time, and task start and planned end times map to
        // start and plan end time.
        list.forEach(l -> {
            DevopsSummaryResponseDTO.DevopsSummaryItem summaryItem = new DevopsSummaryResponseDTO.DevopsSummaryItem();
            summaryItem.setActivitySqlId(l.getActivitySqlId());
            summaryItem.setAppCode(l.getAppCode());
            summaryItem.setAppName(l.getAppName());
            summaryItem.setException(l.getException());
            summaryItem.setPerformerId(l.getPerformerId());
            summaryItem.setPerformerName(l.getPerformerName());
            summaryItem.setPersonInChargeId(l.getPersonInChargeId());
            summaryItem.setPersonInChargeName(l.getPersonInChargeName());
            summaryItem.setPlanEndTime(l.getTaskPlanEndTime());
            summaryItem.setProcessSqlId(l.getProcessSqlId());
            summaryItem.setProcStartTime(l.getRequestTime());
            summaryItem.setProjectCode(l.getProjectCode());
            summaryItem.setProjectName(l.getProjectName());
            summaryItem.setSourceId(l.getSourceId());
            summaryItem.setState(l.getState());
            summaryItem.setStartTime(l.getTaskStartTime());
            summaryItem.setStepSqlId(l.getStepSqlId());
            summaryItem.setTaskName(l.getTaskTitle());
            summaryItem.setType(l.getType());
            summaryItem.setEngineType(l.getEngineType());
            totalList.add(summaryItem);
        });
        // Every item has a type, because caculateTaskType sets one on each row and on each item it
        // appends, so grouping by type has no null key.
        Map<String, List<DevopsSummaryResponseDTO.DevopsSummaryItem>> listMap = totalList.stream()
            .collect(Collectors.groupingBy(DevopsSummaryResponseDTO.DevopsSummaryItem::getType));
        //设置异常数量
        summary.setBlocked(
            (long) (CollectionUtils.isEmpty(listMap.get("blocked")) ?
                0 :
                listMap.get("blocked").size()));
        //设置正常数量
        summary.setNormal(totalList.size() - summary.getBlocked());
        //设置总数量
        summary.setTotal((long) (totalList.size()));

        DevopsSummaryResponseDTO responseDTO = DevopsSummaryResponseDTO.builder().summary(summary).list(totalList)
            .build();
        return responseDTO;
    }

    /**
     * Changes the given list in place, in four passes. First every row becomes normal with an
     * exception label. Second, log records with no id are filled with defaults. Third, each log
     * record marks matching rows as blocked. Fourth, records that matched no row are appended as
     * new blocked items, so an error is still shown even when its task row is gone.
     */
    private void caculateTaskType(List<DevopsAppItemResponseDTO> list, Map<String, Object> paramMap) {
        /**
         * 1.先计算运作中任务
         * 2. 获取所有有异常的项目 实例 变成 Blocked
         * 3. 获取运作中任务是否已经遍历过 如果 异常运作中数量不为 0 再遍历 异常运作中数组  并且 List<item> 里面没有这个项目
         *      因为当有异常时 我们创建一个 type：blocked 的 item
         */
        list.forEach(l -> {
            // Order decides the label: an exception flag of "1" gives the solve-problem label even
            // if the task is also overdue; otherwise a planned end before now gives the overdue
            // label, and anything else an empty label.
            if ("1".equals(l.getException())) {
                l.setException(SOLVE_PROBLEM);
                l.setType(DevopsType.NORMAL.getValue());
            }
            else if (l.getTaskPlanEndTime().isBefore(LocalDateTime.now())) {
                l.setException(OVERDUE);
                l.setType(DevopsType.NORMAL.getValue());
            }
            else {
                l.setException("");
                l.setType(DevopsType.NORMAL.getValue());
            }
        });

        // Read from the auth context of the current thread, so this needs an authenticated
        // request; it supplies the tenant only for the filled-in log records below.
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();

        // Uses the same paramMap as the row query, so the error records follow the same tenant and
        // filter conditions.
        List<DevopsExtendDTO> logList = devopsLogMapper.queryIsErrorForAppList(paramMap);
        //兼容心意运维之前环节发生异常的数据
        logList.forEach(l -> {
            // A record without an id is filled from its project card, with app id "atmc", a
            // localized message and the Error flag, so the matching and appending passes treat it
            // like any other open error.
            if (l.getId() == null) {
                l.setId(l.getProjectCardId());
                l.setAppId("atmc");
                l.setTenantId(user.getTenantId());
                l.setCreatedTime(l.getRequestTime());
                l.setException(messageUtils.getMessage("P.ATMC.550.0005"));
                l.setIsError(DevopsErrorType.Error.getValue());
            }
        });

        //匹配 发生异常的 项目 流程 环节 环节实例 是否有发生异常的 有的话 创建
        logList.forEach(l -> {
            // Every row is checked against every log record. A row that is already blocked is
            // skipped, so it keeps the exception of the first record that matched it, while one
            // record can block many rows.
            list.forEach(task -> {
                //试图 通过项目 流程 环节 环节实例 ID 找到 异常记录
                //如果 当前是错误状态 直接忽略
                if (Objects.equals(DevopsType.BLOCKED.getValue(), task.getType())) return;
                //环节实例相匹配 环节实例创建成错误状态
                if (Objects.equals(task.getStepSqlId(), l.getBpmActivityStepId())) {
                    task.setException(l.getException());
                    task.setType(DevopsType.BLOCKED.getValue());
                    // Flipping the record to Ok changes only this in-memory copy; it marks the
                    // record as consumed so the last pass does not add a duplicate blocked item
                    // for it.
                    l.setIsError(DevopsErrorType.Ok.getValue());

                }
                //环节相匹配 环节实例创建成错误状态
                else if (Objects.equals(task.getActivitySqlId(), l.getBpmActivityId())) {
                    task.setException(l.getException());
                    task.setType(DevopsType.BLOCKED.getValue());
                    l.setIsError(DevopsErrorType.Ok.getValue());

                }
                //流程相匹配 环节实例创建成错误状态
                else if (Objects.equals(task.getProcessSqlId(), l.getBpmProcessId())) {
                    task.setException(l.getException());
                    task.setType(DevopsType.BLOCKED.getValue());
                    l.setIsError(DevopsErrorType.Ok.getValue());

                }
            });
        });
        //给 有为匹配到的 异常的 项目 流程 环节 环节实例 创建一个 任务数据 防止 项目 流程 环节 环节实例 把原始数据擦掉了
        logList.forEach(l -> {
            // Only records still flagged Error after matching reach this point. The new item
            // carries no step, activity or process ids, and its request time and state come from
            // the builder calls shown.
            if (DevopsErrorType.Error.getValue().equals(l.getIsError())) {
                DevopsAppItemResponseDTO item = DevopsAppItemResponseDTO.builder()
                    .type(DevopsType.BLOCKED.getValue())
                    .requestTime(l.getRequestTime())
                    .state(l.getState())
                    .projectCode(l.getProjectCode())
                    .projectName(l.getProjectName())
                    .personInChargeId(l.getPersonInChargeId())
                    .personInChargeName(l.getPersonInChargeName())
                    .sourceId(l.getSourceId())
                    .exception(l.getException())
                    .requestTime(l.getCreatedTime())
                    .state(0)
                    .projectCardId(l.getProjectCardId())
                    .engineType(l.getEngineType())
                    .build();
                // Appends to the caller's list, so the summary and the app list both include these
                // extra blocked items.
                list.add(item);
            }
        });
    }

    /**
     * Filters the tenant's rows by project codes and a date range, classifies them, corrects the
     * app fields from the theme map, and returns all rows, or only the blocked or normal ones.
     */
    @Override
    public List<DevopsAppItemResponseDTO> queryAppList(AuthoredUser user, DevopsAppListReuqestDTO data) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("tenantId", user.getTenantId());

        Set<String> tmProjectCodeList = new HashSet<>();
        // An explicit project code wins: appCode is turned into a list of project codes only when
        // no project code is given. Example: appCode set and tmProjectCode blank adds every code
        // returned for that app.
        if (StringUtils.isNotBlank(data.getTmProjectCode())) {
            tmProjectCodeList.add(data.getTmProjectCode());
        }
        if (StringUtils.isNotBlank(data.getAppCode()) && StringUtils.isBlank(data.getTmProjectCode())) {
            tmProjectCodeList.addAll(themeMapService.getTaskCodeListByAppCode(data.getAppCode()));
        }
        // The filter is added only when at least one code was collected; otherwise no project
        // filter is applied.
        if (CollectionUtils.isNotEmpty(tmProjectCodeList)) {
            paramMap.put("tmProjectCodes", tmProjectCodeList);
        }
        // Widens the dates to whole days, starting at 00:00:00 on the start date and ending at
        // 23:59:59 on the end date, whatever time of day the request carried.
        if (data.getStartDate() != null)
            paramMap.put("beginDate", data.getStartDate().toLocalDate().atTime(0, 0, 0));
        if (data.getEndDate() != null)
            paramMap.put("endDate", data.getEndDate().toLocalDate().atTime(23, 59, 59));
        //不填 搜索 全部
        String state = data.getState() == null ? "all" : data.getState();

        List<DevopsAppItemResponseDTO> list = devopsLogMapper.queryAppList(paramMap);

        // 计算任务状态
        caculateTaskType(list, paramMap);

        //根据过滤条件过滤 任务列表
        //通过项目找到的应用数据是错误的，需要调用接口去重新获取应用信息
        Map<String, TmAppDTO> appMap = new HashMap<>();
        // Each row first takes the request's appCode, then is overwritten with the first app the
        // theme map returns for its project. Results are cached per project code, and a failed
        // call is cached as null so it is not repeated within this call; an empty result is not
        // cached, so that project is looked up again for each row.
        list.forEach(x->{
            x.setAppCode(data.getAppCode());
            if(StringUtils.isNotBlank(x.getProjectCode())) {
                TmAppDTO app = null;
                if(appMap.containsKey(x.getProjectCode())){
                    app = appMap.get(x.getProjectCode());
                }
                else {
                    try{
                        List<TmAppDTO> appList = this.themeMapService.getAppsByProjectIdForFlowEngine(x.getProjectCode());
                        if(CollectionUtils.isNotEmpty(appList)){
                            app = appList.get(0);
                            appMap.put(x.getProjectCode(), app);
                        }
                    }
                    catch (Exception e){
                        appMap.put(x.getProjectCode(), null);
                        log.warn("【queryAppList】查询项目所属应用异常 error:{}, stack:{}, data:{}",e,e.getStackTrace(), x.getProjectCode());
                    }
                }


                if(app!= null) {
                    x.setAppCode(app.getAppCode());
                    x.setAppName(app.getAppName());
                }
            }
        });
        // Groups by type string; a missing group returns a new empty list instead of null.
        Map<String, List<DevopsAppItemResponseDTO>> listMap = list.stream()
            .collect(Collectors.groupingBy(DevopsAppItemResponseDTO::getType));
        switch (state) {
            case "all":
                return list;
            case "blocked":
                return CollectionUtils.isEmpty(listMap.get("blocked"))
                    ?
                    new ArrayList<>()
                    :
                    listMap.get("blocked");
            case "normal":
                return CollectionUtils.isEmpty(listMap.get("normal"))
                    ?
                    new ArrayList<>()
                    :
                    listMap.get("normal");
            default:
                return list;
        }
    }

    /**
     * Builds and sends an API error message for a PTM work item. The work item id and a non-empty
     * error list are required. Each PTM record needs the one before it: the activity comes from
     * the work item, and the task and project come from the activity. If any lookup returns null,
     * the method returns without sending and without an error.
     */
    @Override
    public void sendApiErrorInfoMq(ErrorInfoWorkItemApiDTO workItemApiDTO) {
        log.info("sendApiErrorInfoMq-workItemApiDTO:{}",JsonUtils.objectToString(workItemApiDTO));
        if (null == workItemApiDTO || null == workItemApiDTO.getPtmWorkItemId()){
            throw  new IllegalArgumentException("[sendErrorInfoMq] ptmWorkItemId is null");
        }
        if (CollectionUtils.isEmpty(workItemApiDTO.getErrorInfos())){
            throw new IllegalArgumentException("[sendErrorInfoMq] errorInfos is empty");
        }
        //通过项目管理获取数据
        PtmWorkItemRecordBO ptmWorkItemRecordBO = ptmService.getWorkItemRecord(workItemApiDTO.getPtmWorkItemId());
        if (ptmWorkItemRecordBO == null) {
            return;
        }
        PtmActivityRecordDTO activityRecordDTO = ptmService.getActivityRecord(ptmWorkItemRecordBO.getActivityId());
        if (activityRecordDTO == null) {
            return;
        }
        PtmTaskRecordBO ptmTaskRecordBO = ptmService.getTaskRecord(activityRecordDTO.getTaskId());
        if (ptmTaskRecordBO == null) {
            return;
        }
        PtmProjectRecordBO projectRecordDTO = ptmService.getProjectRecord(activityRecordDTO.getProjectId());
        if (projectRecordDTO == null) {
            return;
        }
        // The API name and the error list passed in are placed in the message unchanged.
        DevopsEspErrorInfoMqDTO.ApiErrorInfo apiErrorInfo = new DevopsEspErrorInfoMqDTO.ApiErrorInfo();
        apiErrorInfo.setName(workItemApiDTO.getApiName());
        apiErrorInfo.setData(workItemApiDTO.getErrorInfos());
        //实体调用心意运维
        DevopsEspErrorInfoMqDTO errorInfoMqDTO = new DevopsEspErrorInfoMqDTO();
        // The fields are fixed for this path: app id "atmc", this error code, isError 1 and an
        // empty exception text. The BPM serial number, activity id and activity OID come from the
        // PTM project and activity records, so a consumer can tie the error to the same BPM keys
        // that processBpmExceptionMessage uses.
        errorInfoMqDTO.setAppId("atmc");
        errorInfoMqDTO.setErrorCode("P.ATDM.560.0001");
        errorInfoMqDTO.setIsError(1);
        errorInfoMqDTO.setTraceId(projectRecordDTO.getTraceId());
        errorInfoMqDTO.setProcessSerialNumber(projectRecordDTO.getProcessSerialNumber());
        errorInfoMqDTO.setProcessActivityId(activityRecordDTO.getBpmActivityId());
        errorInfoMqDTO.setProcessActivityOID(activityRecordDTO.getBpmActivityUid());
        errorInfoMqDTO.setTaskUid(ptmTaskRecordBO.getBpmTaskUid());
        errorInfoMqDTO.setTenantId(projectRecordDTO.getTenantId());
        errorInfoMqDTO.setCreatedTime(LocalDateTime.now());
        errorInfoMqDTO.setApiErrorInfo(apiErrorInfo);
        errorInfoMqDTO.setException("");
        log.info("sendApiErrorInfoMq-errorInfoMqDTO:{}",JsonUtils.objectToString(errorInfoMqDTO));
        // Sent on the same exchange and routing key as sendExceptionMessage, as serialized JSON
        // text.
        rabbitTemplate.convertAndSend(EXCHANGE_NAME, ROUTER_KEY_SOLVE, JsonUtils.objectToString(errorInfoMqDTO));
        log.info("sendApiErrorInfoMq-success,EXCHANGE_NAME:{},ROUTER_KEY_SOLVE:{},errorInfoMqDTO:{}",EXCHANGE_NAME,ROUTER_KEY_SOLVE,JsonUtils.objectToString(errorInfoMqDTO));

    }


}
