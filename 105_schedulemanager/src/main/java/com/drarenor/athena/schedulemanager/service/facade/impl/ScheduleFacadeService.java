/*
 * Creates, updates, deletes, pauses, resumes and reads the timed schedules attached to a rule,
 * using a remote schedule API client, a local store that links schedule instances to rules, and a
 * per-instance log store. On create, each trigger gets a fresh UUID instance id and a parameter
 * map built by initScheduleParam and getScheduleDetail. Its rule link is saved, then all triggers
 * of one rule go to the API in a single addQuartz call. Update compares stored triggers with
 * requested ones, then deletes leftovers (call type 4), creates new ones, and starts (5) or stops
 * (3) the matches. Delete, stop and start resolve instances by rule id and run executeSchedule,
 * which unlinks instances only after a successful delete and logs every instance either way.
 */
package com.drarenor.athena.schedulemanager.service.facade.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.athena.schedulemanager.core.dict.TypeDict;
import com.drarenor.athena.schedulemanager.core.message.ErrorCode;
import com.drarenor.athena.schedulemanager.core.util.CollectionUtil;
import com.drarenor.athena.schedulemanager.core.util.StringUtil;
import com.drarenor.athena.schedulemanager.dto.ScheduleCompareDto;
import com.drarenor.athena.schedulemanager.pojo.request.BatchScheduleReq;
import com.drarenor.athena.schedulemanager.pojo.request.CrossReq;
import com.drarenor.athena.schedulemanager.pojo.request.ScheduleReq;
import com.drarenor.athena.schedulemanager.pojo.request.ScheduleUpdateReq;
import com.drarenor.athena.schedulemanager.pojo.request.TriggerReq;
import com.drarenor.athena.schedulemanager.repository.model.ScheduleDetailModel;
import com.drarenor.athena.schedulemanager.service.client.IDwScheduleClient;
import com.drarenor.athena.schedulemanager.service.facade.IScheduleFacadeService;
import com.drarenor.athena.schedulemanager.service.srp.IScheduleDefineService;
import com.drarenor.athena.schedulemanager.service.srp.IScheduleLogService;
import com.drarenor.athena.schedulemanager.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 时间规则聚合服务
 * 统筹调用排程服务、实例服务、日志服务
 */
@Service("scheduleFacadeService")
public class ScheduleFacadeService implements IScheduleFacadeService {

    private final static Logger LOGGER = LoggerFactory.getLogger(ScheduleFacadeService.class);

    /**
     * Remote schedule API; every add, execute and query call in this class goes through it and is
     * judged by a status of 200 in its JSON reply.
     */
    private IDwScheduleClient dapClient;
    private IScheduleLogService logService;
    private IScheduleDefineService defineService;


    public ScheduleFacadeService(IDwScheduleClient dapClient, IScheduleLogService logService, IScheduleDefineService defineService) {
        this.dapClient = dapClient;
        this.logService = logService;
        this.defineService = defineService;
    }

    @Override
    @Transactional(transactionManager = "schedule-dw-transactionManager")
    public void createSchedule(BatchScheduleReq rule) {
        // Rules are processed in list order under one tenant id, and a blank enable status becomes
        // "Y"; the first rule whose API call fails throws, which stops the remaining rules and,
        // being unchecked, rolls back this transaction.
        rule.getRuleList().forEach((request) -> createQuartzSchedule(rule.getTenantId(), request.getRuleId(), request.getActionId(),
                StringUtil.isEmpty(request.getEnableStatus())? "Y": request.getEnableStatus(), request.getTriggers(), request.getCaller(), request.getScheduleParam()));
    }

    /**
     *
     * @param actionId 动作ID
     * @param triggerList 时间规则集合
     * @param caller 调用方标识
     * @param param 排程参数
     */
    private void createQuartzSchedule(String tenantId, String ruleId, String actionId, String enableStatus, List<TriggerReq> triggerList,
                                      String caller, JSONObject param) {

        //一次请求下，同一个规则的多个时间规则统一通知api服务创建
        List<Map<String, Object>> scheduleParamList = new ArrayList<>();

        // Each trigger becomes its own schedule instance; the UUID is both the outer schedule_id
        // and the instance_id inside schedule_param.
        triggerList.forEach((trigger) -> {
            String instanceId = UUID.randomUUID().toString();
            Map<String, Object> scheduleParam = initScheduleParam(instanceId, tenantId, ruleId, enableStatus, caller, param);
            // Trigger-specific keys such as schedule_type and assign_time are merged into the
            // outer map, next to schedule_id, not into schedule_param.
            Map<String, Object> scheduleDetail = getScheduleDetail(trigger);
            scheduleParam.putAll(scheduleDetail);
            // The rule link is saved right after, before the API call, with the trigger stored as
            // a JSON string (later compared by handleScheduleDifference), caller defaulting to
            // MonitorEngine and valid set to 1.
            scheduleParamList.add(scheduleParam);
            //生成引用关系
            saveScheduleDefine(tenantId, ruleId, actionId, instanceId, JsonUtil.getJsonString(trigger),
                    StringUtil.isEmpty(caller)? "MonitorEngine": caller, 1);
        });

        // One batched request carries every trigger of this rule; with three triggers, three maps
        // are sent in a single addSchedules call.
        String result = dapClient.addQuartz(scheduleParamList, "addSchedules");
        JSONObject resultObj = JsonUtil.getObject(result);
        // fastjson's getIntValue yields 0 when status is absent, so a reply without a status
        // counts as a failure.
        boolean isSuccess = 200 == resultObj.getIntValue("status");

        // A log row with call type 1 is written for every instance, success flag 1 or 0, before
        // the failure check, so failures are logged too.
        scheduleParamList.forEach((scheduleParam) -> logService.saveScheduleLog(String.valueOf(scheduleParam.get("schedule_id")), 1,
                "MonitorEngine",
                isSuccess? 1: 0));

        if (!isSuccess) {
            LOGGER.error("调用api创建排程失败！{}", result);
            throw new DWRuntimeException(ErrorCode.ERROR_SCHEDULE_CREATE_CODE.getCode(), ErrorCode.ERROR_SCHEDULE_CREATE_CODE.getMessage());
        }
    }

    /**
     * 构造排程调用参数
     */
    private Map<String, Object> initScheduleParam(String scheduleId, String tenantId, String ruleId, String enableStatus, String caller, JSONObject param) {
        //初始化每个时间规则对应的排程参数
        Map<String, Object> scheduleParam = new HashMap<>(4);

        // Inner payload carried in schedule_param; for instance id "abc" it holds instance_id
        // "abc", matching the outer schedule_id "abc".
        scheduleParam.put("tenantId", tenantId);
        scheduleParam.put("ruleId", ruleId);
        scheduleParam.put("instance_id", scheduleId);
        scheduleParam.put("caller", caller);
        scheduleParam.put("scheduleParam", param);

        // Outer request map; job_name and module_name are fixed for every schedule this class
        // creates.
        Map<String, Object> paramMap = new HashMap<>(8);
        paramMap.put("schedule_param", scheduleParam);
        paramMap.put("schedule_id", scheduleId);
        paramMap.put("job_name", "IExecuteService");
        paramMap.put("enable_status", enableStatus);
        paramMap.put("module_name", "ScheduleManager");

        return paramMap;
    }

    @Override
    @Transactional(transactionManager = "schedule-dw-transactionManager")
    public void updateSchedule(ScheduleUpdateReq rule, String enableStatus) {
        //通过规则ID查询出所有已经存在的排程
        List<ScheduleDetailModel> updateList = defineService.getScheduleInfoByRuleId(rule.getRuleId());
        // Existing links are loaded first so the requested triggers can be split into delete, add
        // and keep groups.
        updateTriggers(rule, enableStatus, updateList);
    }

    /**
     * Order is delete leftovers, create new ones, then start or stop the kept ones; a failed
     * create throws, so the toggle step is skipped.
     */
    private void updateTriggers(ScheduleUpdateReq rule, String enableStatus, List<ScheduleDetailModel> sourceSchedule) {
        //针对时间规则进行比较
        ScheduleCompareDto scheduleCompareDto = handleScheduleDifference(rule, sourceSchedule);
        //删除不再需要的时间规则
        if (CollectionUtil.isNotEmpty(scheduleCompareDto.getSourceScheduleMap())) {
            executeSchedule(scheduleCompareDto.getSourceScheduleMap().values(), 4);
        }
        //创建新增的时间规则
        if (CollectionUtil.isNotEmpty(scheduleCompareDto.getAddSchedules())) {
            //新增的默认启动，根据值进行调整
            if(StringUtil.isBlank(enableStatus)) {
                // The reassignment also feeds the callType choice below, but a blank status gives
                // callType 5 there anyway, since only an exact "N" stops.
                enableStatus = "Y";
            }
            createQuartzSchedule(rule.getTenantId(), rule.getRuleId(), rule.getActionId(), enableStatus,
                    scheduleCompareDto.getAddSchedules(),rule.getCaller(), rule.getScheduleParam());
        }
        //针对已有重叠的时间规则执行启动/停用
        if (CollectionUtil.isNotEmpty(scheduleCompareDto.getExistsSchedules())) {
            //根据启动状态，调整重叠的排程使能状态
            //如果状态为“N”，排程停用，否则启动
            int callType = "N".equals(enableStatus)? 3: 5;
            // Kept instances follow the requested status; "N" gives 3 (stop), any other value
            // including blank gives 5 (start).
            executeSchedule(scheduleCompareDto.getExistsSchedules(), callType);
        }
    }

    /**
     * 将排程进行比较，并进行分类处理
     * 原有的数据组成map比较
     * 新传入的数据遍历比较
     * 将结果集一起返回，区分删除、新增和重叠
     */
    private ScheduleCompareDto handleScheduleDifference(ScheduleUpdateReq requestDetail, List<ScheduleDetailModel> sourceSchedule) {
        //原有的数据组成map比较
        Map<JSONObject, ScheduleDetailModel> sourceScheduleMap = new HashMap<>(4);
        // Keys are the parsed stored trigger JSON, compared by content; if two stored rows hold
        // identical triggers, the later one replaces the earlier in the map, so only one of them
        // is matched, deleted or kept.
        sourceSchedule.forEach((schedule) -> sourceScheduleMap.put(JsonUtil.getObject(schedule.getTriggers()), schedule));
        //新增的时间规则
        List<TriggerReq> addSchedules = new ArrayList<>();
        //已存在的时间规则
        List<ScheduleDetailModel> existsSchedules = new ArrayList<>();
        //新传入的数据遍历比较
        requestDetail.getTriggers().forEach((trigger) -> {
            // The request trigger is serialized with the same JsonUtil call used when saving, then
            // parsed, so both sides compare in the same JSON form.
            JSONObject key = JsonUtil.getObject(JsonUtil.getJsonString(trigger));
            // Removing on match leaves only stored triggers absent from the request; stored A,B
            // and requested B,C give kept B, added C, deleted A. A trigger repeated in the request
            // matches only once, and its later copies are added as new.
            ScheduleDetailModel existsScheduleDetail = sourceScheduleMap.remove(key);
            if(null != existsScheduleDetail) {
                existsSchedules.add(existsScheduleDetail);
            } else {
                addSchedules.add(trigger);
            }
        });
        //最后剩余的map中的时间规则为源数据需要删除的
        LOGGER.info("ScheduleFacadeService#handleScheduleDifference sourceScheduleMap  :{},addSchedules  :{}, existsSchedules  :{} " , sourceScheduleMap.size(), addSchedules.size(), existsSchedules.size());
        ScheduleCompareDto scheduleCompareDto = new ScheduleCompareDto();
        scheduleCompareDto.setSourceScheduleMap(sourceScheduleMap);
        scheduleCompareDto.setAddSchedules(addSchedules);
        scheduleCompareDto.setExistsSchedules(existsSchedules);
        return scheduleCompareDto;
    }

    @Override
    @Transactional(transactionManager = "schedule-dw-transactionManager")
    public void deleteSchedule(ScheduleReq rule) {
        // Delete uses call type 4 under a transaction; stop (3) and start (5) below run without
        // one.
        handleSchedule(rule, 4);
    }

    @Override
    public void stopSchedule(ScheduleReq rule) {
        handleSchedule(rule, 3);
    }

    @Override
    public void startSchedule(ScheduleReq rule) {
        handleSchedule(rule, 5);
    }

    @Override
    public void deleteScheduleCross(CrossReq cross) {
        // Cross deletion is passed straight to the client with no local link or log changes.
        dapClient.deleteQuartzCross(cross);
    }

    @Override
    public JSONObject getSchedule(ScheduleReq rule) {
        List<ScheduleDetailModel> list = defineService.getScheduleInfoByRuleId(rule.getRuleId());
        if (CollectionUtil.isEmpty(list)) {
            // A rule with no linked instances returns an object with neither dataList nor
            // enable_status.
            return new JSONObject();
        }
        return getDapScheduleList(list);
    }

    private JSONObject getDapScheduleList( List<ScheduleDetailModel> list) {
        JSONObject result = new JSONObject();
        List<String> scheduleIdList = list.stream().map(ScheduleDetailModel::getInstanceId).collect(Collectors.toList());

        // All instance ids of the rule are queried in one request.
        String response = dapClient.getQuartz(scheduleIdList);
        JSONObject resultObj = JsonUtil.getObject(response);
        JSONArray schedules = new JSONArray();
        // On a non-200 reply dataList is omitted and schedules stays empty, so enable_status
        // becomes "".
        if (200 == resultObj.getIntValue("status")) {
            schedules = resultObj.getJSONArray("response");
            result.put("dataList", schedules);
        }
        // Only the first entry's data.enable_status is reported as the rule's status.
        result.put("enable_status", schedules.isEmpty()? "": schedules.getJSONObject(0).getJSONObject("data").getString("enable_status"));

        return result;
    }

    private void handleSchedule(ScheduleReq rule, int callType) {
        List<ScheduleDetailModel> list = defineService.getScheduleInfoByRuleId(rule.getRuleId());
        if (CollectionUtil.isEmpty(list)) {
            // No links for the rule means no API call, no log and no error, only a warning.
            LOGGER.warn("通过条件{}查询，暂无匹配排程记录", rule);
            return;
        }
        // A failed execution throws after executeSchedule has already written the failure logs.
        boolean result = executeSchedule(list, callType);
        if (!result) {
            throw new DWRuntimeException(ErrorCode.ERROR_SCHEDULE_HANDLE_CODE.getCode(), ErrorCode.ERROR_SCHEDULE_HANDLE_CODE.getMessage());
        }
    }

    private boolean executeSchedule(Collection<ScheduleDetailModel> list, int callType) {
        // Collection is accepted so handleScheduleDifference's map values can be passed directly.
        List<String> scheduleIdList = list.stream().map(ScheduleDetailModel::getInstanceId).collect(Collectors.toList());

        // TypeDict turns the numeric call type into the API method name.
        String result = dapClient.executeQuartz(scheduleIdList, TypeDict.getMethodName(callType));
        JSONObject resultObj = JsonUtil.getObject(result);
        boolean isSuccess = 200 == resultObj.getIntValue("status");

        //如果是删除成功需要将关系解除
        if(4 == callType && isSuccess) {
            // Links are removed only after a successful delete; on a failed delete, or after stop
            // or start, they stay.
            scheduleIdList.forEach((instanceId) -> defineService.deleteScheduleDefine(instanceId));
        }
        int flag = isSuccess? 1: 0;
        //每次请求都记日志
        scheduleIdList.forEach((instanceId) -> logService.saveScheduleLog(instanceId, callType, "MonitorEngine", flag));

        return isSuccess;
    }

    /**
     * Trigger type is chosen by precedence: a non-blank assign time gives type 1; otherwise any
     * calendar field (month, week, day or a time field) gives 2; otherwise a repeat type gives 3;
     * otherwise 4. A trigger with both assignTime and repeatType becomes type 1, and its repeat
     * fields are not sent.
     */
    private Map<String, Object> getScheduleDetail(TriggerReq trigger) {
        //根据类型设置不同的调用参数
        Map<String, Object> paramMap = new HashMap<>(16);
        if(StringUtil.isNotBlank(trigger.getAssignTime())) {
            paramMap.put("schedule_type", 1);
            paramMap.put("assign_time", trigger.getAssignTime());
        } else if (StringUtil.isNotBlank(trigger.getMonth()) || StringUtil.isNotBlank(trigger.getWeekOfMonth())
                ||StringUtil.isNotBlank(trigger.getDayOfWeek()) ||StringUtil.isNotBlank(trigger.getDayOfMonth())
                ||StringUtil.isNotBlank(trigger.getTime()) ||StringUtil.isNotBlank(trigger.getTime2())
                ||StringUtil.isNotBlank(trigger.getTime3()) ||StringUtil.isNotBlank(trigger.getTime1())) {
            paramMap.put("schedule_type", 2);
            paramMap.put("month", trigger.getMonth());
            paramMap.put("week_of_month", trigger.getWeekOfMonth());
            paramMap.put("day_of_week", trigger.getDayOfWeek());
            paramMap.put("day_of_month", trigger.getDayOfMonth());
            paramMap.put("time", trigger.getTime());
            paramMap.put("time1", trigger.getTime1());
            paramMap.put("time2", trigger.getTime2());
            paramMap.put("time3", trigger.getTime3());
        } else if(StringUtil.isNotBlank(trigger.getRepeatType())){
            paramMap.put("schedule_type", 3);
            paramMap.put("start_time", trigger.getStartTime());
            paramMap.put("end_time", trigger.getEndTime());
            paramMap.put("repeat_type", trigger.getRepeatType());
            paramMap.put("repeat_count", trigger.getRepeatCount());
            paramMap.put("frequency", trigger.getFrequency());
        } else {
            paramMap.put("schedule_type", 4);
            paramMap.put("start_time", trigger.getStartTime());
            paramMap.put("end_time", trigger.getEndTime());
            paramMap.put("repeat_count", trigger.getRepeatCount());
            paramMap.put("minutely", trigger.getMinutely());
            paramMap.put("hourly", trigger.getHourly());
            paramMap.put("daily", trigger.getDaily());
            paramMap.put("weekly", trigger.getWeekly());
            paramMap.put("byday", trigger.getByday());
            paramMap.put("monthly", trigger.getMonthly());
            paramMap.put("bymonthday", trigger.getBymonthday());
            paramMap.put("byWeeklyday", trigger.getByweeklyday());
            paramMap.put("r_rule", trigger.getRRule());
        }

        return paramMap;
    }
    
    /**
     * 维护实例和规则的关系
     */
    private void saveScheduleDefine(String tenantId, String ruleId, String actionId, String scheduleId, String trigger, String caller, int valid) {
        // The model is built from the arguments in constructor order, with instance id first.
        ScheduleDetailModel model = new ScheduleDetailModel(scheduleId, ruleId, tenantId, actionId, trigger, caller, valid);
        defineService.saveScheduleDefine(model);
    }

}
