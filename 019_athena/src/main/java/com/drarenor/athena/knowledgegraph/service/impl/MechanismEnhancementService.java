package com.drarenor.athena.knowledgegraph.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.kg.action.GetActionLocaleResponseDTO;
import com.drarenor.athena.kg.activity.Activity;
import com.drarenor.athena.kg.activity.ActivityConfig;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.knowledgegraph.clients.ESPUtils;
import com.drarenor.athena.knowledgegraph.clients.EocService;
import com.drarenor.athena.knowledgegraph.domain.mechanism.BacklogVO;
import com.drarenor.athena.knowledgegraph.domain.mechanism.BatchNoticeVO;
import com.drarenor.athena.knowledgegraph.domain.mechanism.NoticeVO;
import com.drarenor.athena.knowledgegraph.filter.KgFilter;
import com.drarenor.athena.knowledgegraph.filter.LoginInfo;
import com.drarenor.athena.knowledgegraph.po.DapResponse;
import com.drarenor.athena.knowledgegraph.service.DataMapService;
import com.drarenor.athena.knowledgegraph.service.IMechanismEnhancementService;
import com.drarenor.athena.knowledgegraph.service.IMechanismService;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.ResultBean;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.knowledgegraph.utils.JsonUtil;
import com.drarenor.athena.mechanism.common.MechanismVariable;
import com.drarenor.athena.mechanism.mechanismEnum.VariableTypeEnum;
import com.drarenor.athena.mechanism.widgets.check.CheckAccordingToStandard;
import com.drarenor.athena.mechanism.widgets.condition.BusinessCondition;
import com.drarenor.athena.mechanism.widgets.condition.ByQuantityCondition;
import com.drarenor.athena.mechanism.widgets.condition.ByTimeCondition;
import com.drarenor.athena.mechanism.widgets.condition.OnTimeCheckRange;
import com.drarenor.athena.mechanism.widgets.condition.OnTimeCheckType;
import com.drarenor.athena.mechanism.widgets.condition.QuantityFixed;
import com.drarenor.athena.mechanism.widgets.condition.QuantityVar;
import com.drarenor.athena.mechanism.widgets.condition.QuantityVarDetail;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionGroup;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring service whose instance fields are all injected collaborators, so calls share no
 * per-request state through this object; per-request context lives in KgFilter's login info and
 * DWServiceContext.
 */
@Lang
@Service
@MyExceptionHandler
public class MechanismEnhancementService implements IMechanismEnhancementService {

    //region Init
    private static final Logger log = LoggerFactory.getLogger(MechanismEnhancementService.class);

    @Autowired
    TaskService taskService;

    @Autowired
    ActionService actionService;

    @Autowired
    ESPUtils espUtils;

    @Autowired
    IamService iamService;

    @Autowired
    EocService eocService;

    @Qualifier("knowledgegraphSystem")
    @Autowired
    MongoTemplate mongoTemplate;

    @Autowired
    KgInnerService kgInnerService;

    @Autowired
    DataMapService dataMapService;

    @Lazy
    @Autowired
    IMechanismService iMechanismService;

    @Autowired
    private DataPickService dataPickService;
    //endregion

    //region public method
    @Override
    public Object postTaskInformPersonByEoc(String taskCode, List<BacklogVO> taskList, String checkDataSource, String tenantId, String eocField) throws Exception {
        // The activity is loaded only to reach its "data" data source; the executor ids themselves
        // come from the execute results already attached to taskList.
        Activity taskDto = getActivity(taskCode);

        // Unchecked cast of the "data" entry; if the activity has no such entry the value is null,
        // which the empty check below treats as empty.
        Map<String,Object> dataSource = (Map<String, Object>) taskDto.getDataSources().get("data");

        // An activity without a data source yields null here, not a map with an empty "data" list
        // as in the branch below.
        if(CollectionUtils.isEmpty(dataSource)){
            return null;
        }

        //这个data是标准的checkFieldHead的结构
        Map<String, Object> result = new HashMap<>();

        // No tasks means no receivers, so the caller gets {"data": []} and the adapter node
        // downstream has nothing to push.
        if (CollectionUtils.isEmpty(taskList)) {
            //没有满足条件的任务，返回空数组
            result.put("data", new ArrayList<>());
            return result;
        }else {
            //任务不为空的场合下，查询每一个任务关联的EOC用户的eoc，统一转换成user_id
             /*
            "checkField": "project_info.executor_no",
              0:某项目经理
              1:某项目经理、某项目经理
              2:某项目经理、某项目经理、某项目经理
            */

            //从check standard获取的EOC字段
            Set<String> eocIds = new HashSet<>();


            if(!CollectionUtils.isEmpty(taskList)){
                taskList.forEach(task -> {
                    // eocField must contain at least one dot: the head names the list inside
                    // executeResult and the body names the field in each row, e.g.
                    // "project_info.executor_no" gives head "project_info" and body "executor_no";
                    // a field without a dot throws ArrayIndexOutOfBoundsException.
                    String checkField = eocField;
                    String[] checkFieldArray = checkField.split("\\.");
                    String checkFieldHead = checkFieldArray[0];
                    String checkFieldBody = checkFieldArray[1];

                    //这里执行结果，就是标准结构，所以不需要格式化
                    Map<String, Object> executeResult = task.getExecuteResult();

                    if(!CollectionUtils.isEmpty(executeResult)) {

                        // Each task's executeResult must hold a list of row maps under the head
                        // key; tasks whose execute result is empty are skipped.
                        List<Map<String, Object>> dataList = (List<Map<String, Object>>) executeResult.get(checkFieldHead);

                        //取出eoc_id
                        dataList.forEach(dataItem -> {
                            // A row may carry one id or a collection of ids; both are merged into
                            // the shared set, so an id repeated across rows or tasks is converted
                            // only once.
                            if(dataItem.get(checkFieldBody) instanceof Collection){
                                eocIds.addAll((Collection<? extends String>) dataItem.get(checkFieldBody));
                            }else{
                                eocIds.add((String) dataItem.get(checkFieldBody));
                            }
                        });
                    }
                });
            }


            //转换成user_id
            Set<String> strings = transformToUserId(eocIds, tenantId);

            // The list order follows HashSet iteration and is not stable between calls.
            List<String> collect = strings.stream().collect(Collectors.toList());

            //返回这个数据，后面的适配节点负责循环推送
            result.put("data", collect);

            return result;
        }
    }


    /**
     * 要查询这些执行结果，就需要知道这些结果的getServiceName，所以还是根据当前task的activity去根据dataSource的actionId去查询
     * 返回task的data的结果，也就是eoc_info的相关信息
     */
    private Activity getActivity(String taskCode) {
        // Fetches the raw task definition from the data map; its shape is unknown here, hence the
        // JSON round trip below.
        Object taskDef = taskService.getTaskInfoFromDataMap(taskCode);

        // Serialising with fastjson and reading back through JsonUtil turns whatever object the
        // data map returned into an Activity bean.
        Activity taskDto = JsonUtil.toObject( JSON.toJSONString(taskDef), Activity.class);

        return taskDto;
    }

    private Set<String> transformToUserId(Set<String> eocIds, String tenantId) throws Exception {
        // A tenant-level token is fetched for every call, so callers converting ids in a loop
        // fetch one token per conversion.
        String token = iamService.getTenantToken(tenantId);
        // All ids go to EOC in one request; the returned user ids are put into a set so duplicates
        // from several staff ids collapse.
        List<String> userIds = eocService.getUserIdsByStaffs(new ArrayList<>(eocIds), token);
        return new HashSet<>(userIds);
    }

    //获取EOC人员来源之前的业务数据
    @Override
    public Object postTaskBizData(String taskCode, List<BacklogVO> taskList, String checkDataSource, String tenantId, CheckAccordingToStandard checkAccordingToStandard) throws Exception {
        // The successful result is a map whose "data" entry is the list of tasks that still have
        // matching rows.
        HashMap<String, Object> result = new HashMap<>();

        //校验数据，是否满足长度，固定间隔，天等条件，如果不满足就直接返回空
        if(!StringUtils.equals("fixInterval", checkAccordingToStandard.getStandardPollingRule().getTimeType()) || CollectionUtils.isEmpty(taskList) || !StringUtils.equals("day", checkAccordingToStandard.getStandardPollingRule().getInterval())){
            // Only a "fixInterval" rule counted in "day" is supported; any other rule, or an empty
            // task list, returns {"data": []} without calling ESP. getStandardPollingRule() must
            // not be null.
            result.put("data", Collections.EMPTY_LIST);
            return result;
        }

        //对于执行结果的每个项目都需要去得到
        Activity taskActivity = getActivity(taskCode);

        // The "data" data source carries actionId and actionParams, which drive both the service
        // name and the per-task request.
        Map<String,Object> dataSource = (Map<String, Object>) taskActivity.getDataSources().get("data");

        if(CollectionUtils.isEmpty(dataSource)){
            // Unlike the guard above, this early return gives a bare empty list rather than a map
            // with a "data" key.
            return Collections.EMPTY_LIST;
        }

        //根据actionId，查询服务名称，如果查询不到，就从actionId中截取，esp开头的，认为是查rest服务为了兼容
        String serviceName = getServiceName(tenantId, dataSource);

        //getToken
        String token = iamService.getTenantToken(tenantId);

        String finalServiceName = serviceName;

        // The login info from KgFilter is changed in place so the ESP calls that follow carry the
        // task's application; an activity without an application leaves it untouched.
        LoginInfo loginInfo = KgFilter.getLoginInfo();
        //将任务所属应用设置到当前登录信息中
        if (Objects.nonNull(loginInfo) && StringUtils.isNotEmpty(taskActivity.getApplication())) {
            loginInfo.setApplication(taskActivity.getApplication());
        }

        //针对每一个满足条件的，去查询体现相关任务的执行结果
        fillTaskExecuteResult(taskList, tenantId, dataSource, token, finalServiceName);

        //补充之后，需要针对标准中的业务条件，再进行一次过滤
        List<BacklogVO> taskResult = checkFilterTaskData(taskList, checkAccordingToStandard, tenantId);

        // Tasks reaching this point have a fresh executeResult in which every remaining row passed
        // both the interval check and the business-condition check.
        result.put("data", taskResult);
        return result;
    }
    @SneakyThrows
    @Override
    public Object postSendNotice(List taskBizData, String tenantId, String message, String businessFields) {
        log.warn("开始发送信息：{}",message);

        //识别消息中是否包含变量，如果不包含变量就走批量发送接口
        Pattern pattern = Pattern.compile("\\$\\{[^}]+\\}");
        // The pattern matches "${" followed by at least one non-"}" character and "}"; text
        // without such a token needs no per-record rendering, so all receivers get one identical
        // message.
        if (!containsExpression(message, pattern)) {
            return degradeToBatchSend(taskBizData, tenantId, message, businessFields);
        }
        // With no records nothing is sent, but the caller still receives a success result.
        if (!CollectionUtils.isEmpty(taskBizData)) {
            //获取租户下的token
            String token = iamService.getTenantToken(tenantId);

            taskBizData.forEach(res -> {

                // Serialising and re-parsing each record lets it be read as a Map whether it
                // arrives as a bean or a map.
                Map object = JsonUtil.toObject(JsonUtil.toJsonString(res), Map.class);

                Object acceptList = object.get(businessFields);

                // Records whose business field is missing or null are skipped without sending.
                if (!Objects.isNull(object.get(businessFields))) {

                    // A list value holds several executor ids; each id is converted and messaged
                    // separately, so a record with three ids triggers three EOC lookups and up to
                    // three sends.
                    if (acceptList instanceof List) {

                        List executorNoList = (List) acceptList;
                        for (Object executorNo : executorNoList) {

                            // Jackson converts the record into the map whose keys fill ${key}
                            // placeholders in the message.
                            ObjectMapper objectMapper = new ObjectMapper();
                            Map map = objectMapper.convertValue(res, Map.class);

                            // 将字段存在的list循环
                            Set<String> userIds = null;
                            try {
                                userIds = transformToUserId(Stream.of(String.valueOf(executorNo)).collect(Collectors.toSet()), tenantId);

                                //这里消息需要替换内容
                                String msgReplace = symbolStringMessage(message, map);

                                log.warn("替换后的消息：{}",msgReplace);

                                // An id that EOC maps to no user sends nothing.
                                if (!CollectionUtils.isEmpty(userIds)) {
                                    //这里是向实体列表中的【每一个】里面的字段不为空的场合下去发消息
                                    iamService.dispatcherMessage(token, userIds.stream().collect(Collectors.toList()), msgReplace, tenantId);
                                }

                            } catch (Exception e) {
                                // Failures are caught per executor id, so the remaining ids and
                                // records are still processed.
                                log.error("发送信息失败{}", e);
                            }
                        }
                    } else if (acceptList instanceof String) {

                        // 替换内容
                        ObjectMapper objectMapper = new ObjectMapper();
                        // A single string value is one executor id; the record is rendered and
                        // sent to whatever user ids that id maps to.
                        Map map = objectMapper.convertValue(res, Map.class);

                        try {

                            //这里消息需要替换内容
                            String msgReplace = symbolStringMessage(message, map);

                            log.warn("替换后的消息：{}",msgReplace);

                            //单个用户可以直接根据消息模板内容发送
                            Set<String> userIds= transformToUserId(new HashSet<>(Collections.singletonList(String.valueOf(acceptList))), tenantId);

                            // The rendered text goes to the converted user ids of this one record.
                            iamService.dispatcherMessage(token, new ArrayList<>(userIds), msgReplace, tenantId);

                        } catch (Exception e) {
                            log.error("发送信息失败{}", e);
                        }
                    }
                }
            });
        }

        return ResultBean.success(null);
    }

    /**
     * Passing null receivers makes the batch path collect receivers from the business field of the
     * records.
     */
    private Object degradeToBatchSend(List taskBizData, String tenantId, String message, String businessFields) throws Exception {
        return degradeToBatchSend(taskBizData,tenantId,message,businessFields,null);
    }

    /**
     * 消息中未识别到变量，组装完整消息发送
     * @param taskBizData
     * @param tenantId
     * @param message
     * @param businessFields
     * @param userIds 指定接收消息的人员集合
     * @return
     */
    private Object degradeToBatchSend(List<Map<String, Object>> taskBizData, String tenantId, String message, String businessFields, List<String> userIds) throws Exception {
        // Builds at most one BatchNoticeVO, because without placeholders every receiver gets the
        // same text.
        List<BatchNoticeVO> batchNoticeVOS = new LinkedList<>();
        // Explicit receivers are used as user ids directly, without EOC conversion, and
        // taskBizData is then ignored.
        if (!CollectionUtils.isEmpty(userIds)){
            //如果指定了接收消息的人员，消息则直接发送给指定人员
            BatchNoticeVO batchNoticeVO = new BatchNoticeVO();
            batchNoticeVO.setReceivers(new HashSet<>(userIds));
            batchNoticeVO.setMsg(message);
            batchNoticeVOS.add(batchNoticeVO);

            return postBatchSendNotice(batchNoticeVOS,tenantId);
        }
        //消息内容未识别到变量，则所有受影响人员对应同一消息内容
        Set<String> userSet = new HashSet<>();
        // Gathers the union of converted user ids over every record; duplicates collapse in the
        // set.
        taskBizData.forEach(bizData -> {
            Map object = JsonUtil.toObject(JsonUtil.toJsonString(bizData), Map.class);

            Object acceptList = object.get(businessFields);

            // A missing or null business field contributes no receivers.
            if (!Objects.isNull(object.get(businessFields))) {

                if (acceptList instanceof List) {

                    List executorNoList = (List) acceptList;
                    for (Object executorNo : executorNoList) {
                        // 将字段存在的list循环
                        Set<String> userIdSet = new HashSet<>();
                        // A failed conversion is logged and leaves userIdSet empty, so that id
                        // adds no receiver but the loop continues.
                        try {
                            userIdSet = transformToUserId(Stream.of(String.valueOf(executorNo)).collect(Collectors.toSet()), tenantId);
                        } catch (Exception e) {
                            log.error("发送信息失败{}", e);
                        }
                        userSet.addAll(userIdSet);
                    }
                } else if (acceptList instanceof String) {
                    Set<String> userIdSet = new HashSet<>();
                    try {
                        userIdSet= transformToUserId(new HashSet<>(Collections.singletonList(String.valueOf(acceptList))), tenantId);
                    } catch (Exception e) {
                        log.error("发送信息失败{}", e);
                    }
                    userSet.addAll(userIdSet);
                }
            }

        });
        // The single notice may end up with no receivers; postBatchSendNotice skips such notices
        // rather than dispatching them.
        BatchNoticeVO  batchNoticeVO = new BatchNoticeVO();
        batchNoticeVO.setReceivers(userSet);
        batchNoticeVO.setMsg(message);
        batchNoticeVOS.add(batchNoticeVO);

        return postBatchSendNotice(batchNoticeVOS,tenantId);
    }

    @SneakyThrows
    @Override
    public Object postMessageHand(List<BacklogVO> taskList, String tenantId, String msg) {
        //taskList渲染信息机器待办信息，获取工号，调取EOC微服务，获取USER_ID，最后将taskList的参数替换到通知代办和通知信息的文本中，在调用的IAM微服务的通知代办和通知信息方法发送

        //获取生产系统返回的数据，参数label：executor_no回显的是工号。参数value：project_name回显的是项目名称
        IdentityHashMap<String, Map<String, Object>> mockPhpHashMap = CollectionUtils.isEmpty(taskList) ? new IdentityHashMap<>() : getMockPhpHashMap(taskList);

        // The token is fetched even when no rows were found and nothing will be sent.
        String token = iamService.getTenantToken(tenantId);
        //每一个id去发送一次信息
        for(Map.Entry<String, Map<String, Object>> outerEntry : mockPhpHashMap.entrySet()) {
            // Each map key is one executor number, converted on its own; the IdentityHashMap
            // compares keys by reference, so equal numbers held in distinct String objects stay
            // separate entries and are each messaged.
            Set<String> userIds = transformToUserId(Stream.of(outerEntry.getKey()).collect(Collectors.toSet()), tenantId);
            Map<String, Object> innerMap = outerEntry.getValue();
            // The row map has had executor_no removed, so ${executor_no} is not replaced from it
            // and stays in the text.
            String msgReplace = symbolStringMessage(msg, innerMap);
            if (!CollectionUtils.isEmpty(userIds)) {
                //这里是向实体列表中的【每一个】里面的字段不为空的场合下去发消息
                iamService.dispatcherMessage(token, userIds.stream().collect(Collectors.toList()), msgReplace, tenantId);
            }
        }

        return ResultBean.success(null);
    }

    /**
     * Variant with optional explicit receivers: when userIds is non-empty they receive every
     * message and the business field is not consulted.
     */
    @SneakyThrows
    @Override
    public Object postSendNotice(List<Map<String, Object>> taskBizData, String tenantId, String message, String businessFields,List<String> userIds) {

        log.warn("开始发送信息：{}",message);
        // An empty record list sends nothing, even when userIds is given.
        if (!CollectionUtils.isEmpty(taskBizData)) {
            //识别消息中是否包含变量，如果不包含变量就走批量发送接口
            Pattern pattern = Pattern.compile("\\$\\{[^}]+\\}");
            // Without placeholders this goes to batch sending, which sends one message to userIds
            // or to the union of converted business-field ids.
            if (!containsExpression(message, pattern)) {
                return degradeToBatchSend(taskBizData, tenantId, message, businessFields,userIds);
            }

            //获取租户下的token
            String token = iamService.getTenantToken(tenantId);

            taskBizData.forEach(res -> {
                Map object = JsonUtil.toObject(JsonUtil.toJsonString(res), Map.class);
                Object acceptList = object.get(businessFields);

                // 替换内容
                ObjectMapper objectMapper = new ObjectMapper();
                // The message is rendered once per record before choosing receivers, so both
                // receiver paths send the same text for that record.
                Map map = objectMapper.convertValue(res, Map.class);
                String msgReplace = symbolStringMessage(message, map);

                // With explicit receivers, each record's rendered text goes to all of them; three
                // records produce three messages to the same people.
                if(!CollectionUtils.isEmpty(userIds)){
                    iamService.dispatcherMessage(token,userIds,msgReplace,tenantId);
                    return;
                }

                // Records whose business field is missing or null send nothing.
                if (!Objects.isNull(object.get(businessFields))) {

                    // Only a list value in the business field is resolved here; a record holding a
                    // single value sends no message on this path.
                    if (acceptList instanceof List) {

                        List executorNoList = (List) acceptList;
                        for (Object executorNo : executorNoList) {

                            // 将字段存在的list循环
                            Set<String> userIdSet = null;
                            try {
                                userIdSet = transformToUserId(Stream.of(String.valueOf(executorNo)).collect(Collectors.toSet()), tenantId);

                                log.warn("替换后的消息：{}",msgReplace);

                                if (!CollectionUtils.isEmpty(userIdSet)) {
                                    //这里是向实体列表中的【每一个】里面的字段不为空的场合下去发消息
                                    iamService.dispatcherMessage(token, userIdSet.stream().collect(Collectors.toList()), msgReplace, tenantId);
                                }

                            } catch (Exception e) {
                                log.error("发送信息失败{}", e);
                            }
                        }
                    }
                }
            });
        }
        return ResultBean.success(null);
    }

    @Override
    public Object postSendNotice(NoticeVO noticeVO) throws Exception {
        // Group fields switch to grouped sending; without them the 4-argument variant is used,
        // which never receives noticeVO.getUserIds().
        if(!CollectionUtils.isEmpty(noticeVO.getGroupFields())){
            //支持根据指定键合并消息
            return postSendNoticeByGroup(noticeVO);
        }
        // Placeholders are then rendered per record, or the whole text is sent once when none are
        // present.
        return postSendNotice(noticeVO.getTaskBizData(), noticeVO.getTenantId(), noticeVO.getMessage(), noticeVO.getBusinessFields());
    }

    /**
     * 根据任务数据组合指定键构建消息
     * @param noticeVO
     * @return
     */
    public Object postSendNoticeByGroup(NoticeVO noticeVO) throws Exception{
        // Missing records or an empty message return null rather than a success result, and
        // nothing is sent.
        if(CollectionUtils.isEmpty(noticeVO.getTaskBizData()) || StringUtils.isEmpty(noticeVO.getMessage())){
            return null;
        }

        //批量发送中需要使用，提出item内的参数替换（消息的重复模板） {{FOREACH(${item_name}、)}}
        Pattern foreachPattern = Pattern.compile("\\{\\{FOREACH\\((.*?)\\)}}");

        // 创建一个用于匹配的Matcher对象
        Matcher foreachMatcher = foreachPattern.matcher(noticeVO.getMessage());
        // Receives the message with its FOREACH block replaced by the marker "#itemsStr#", which
        // is filled per group later.
        StringBuffer foreachContentBuffer = new StringBuffer();

        // 处理重复项
        String itemStr = "";
        // 查找消息中重复的参数的内容
        if (foreachMatcher.find()) {
            // group(1) is the per-item template; for "Due: {{FOREACH(${item_name})}} now" itemStr
            // becomes "${item_name}" and the buffer "Due: #itemsStr# now". Only the first FOREACH
            // block is handled, since find() runs once.
            itemStr = foreachMatcher.group(1);
            foreachMatcher.appendReplacement(foreachContentBuffer, "#itemsStr#");
        }
        // Without a FOREACH block the buffer ends up holding the whole message unchanged and
        // itemStr stays empty.
        foreachMatcher.appendTail(foreachContentBuffer);



        //已指定的键值组成一个分组
        Map<String, List<Map<String, Object>>> groupMap = noticeVO.getTaskBizData().stream().collect(Collectors.groupingBy(data -> {
            // The group key is the groupFields values joined by commas, with missing or empty
            // values replaced by "#placeholeder#"; for groupFields [dept, owner] and a record
            // {dept: "A"} the key is "A,#placeholeder#".
            StringBuilder sb = new StringBuilder();
            for (String groupField : noticeVO.getGroupFields()) {
                String value = "#placeholeder#";
                if (data.get(groupField) != null && StringUtils.isNotEmpty(data.get(groupField).toString())) {
                    value = data.get(groupField).toString();
                }
                sb.append(value).append(",");
            }
            // Drops the trailing comma; groupFields is non-empty here because the caller only
            // routes here when it is.
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }));


        // One BatchNoticeVO is built per distinct group key, in HashMap iteration order.
        List<BatchNoticeVO> batchNoticeVOS = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> entry : groupMap.entrySet()) {
            BatchNoticeVO vo = new BatchNoticeVO();

            //根据key替换通知消息中的变量，因为groupFields是必须和实体变量一一对应的，所以直接用集合中的顺序取对应的值即可
            String handledMsg = foreachContentBuffer.toString();

            Set<String> receivers = new HashSet<>();
            //组合内消息中引用变量
            List<String> replacedItemList = new ArrayList<>();
            // Each record in the group contributes one rendered item line and, when no explicit
            // userIds are given, its receiver ids.
            for (Map<String,Object> item : entry.getValue()){
                if(StringUtils.isNotEmpty(itemStr)){
                    replacedItemList.add(symbolStringMessage(itemStr, item));
                }
                // Receivers are collected from the business field only when no explicit userIds
                // are given. Those values are converted to user ids before the messages are sent.
                if(CollectionUtils.isEmpty(noticeVO.getUserIds()) && StringUtils.isNotEmpty(noticeVO.getBusinessFields())){
                    Object o = item.get(noticeVO.getBusinessFields());
                    if(o == null){
                        // A null receiver field skips only receiver collection; the item line for
                        // this record has already been added above.
                        continue;
                    }
                    // A list value contributes all of its ids; any other value contributes its
                    // string form.
                    if(o instanceof List){
                        List<String> list = (List<String>)o;
                        receivers.addAll(list);
                    }else{
                        receivers.add(o.toString());
                    }
                }
            }
            // Rendered items are joined with "、", e.g. items P1 and P2 give "P1、P2"; when no
            // FOREACH block exists the marker is absent and nothing changes.
            handledMsg = handledMsg.replace("#itemsStr#", Joiner.on("、").join(replacedItemList));

            // Rebuilds groupField-to-value pairs by splitting the key in groupFields order,
            // turning "#placeholeder#" back into an empty string so ${groupField} placeholders in
            // the message render empty.
            Map<String,Object> map = new HashMap<>();
            String[] split = entry.getKey().split(",");
            for (int i = 0; i < noticeVO.getGroupFields().size(); i++) {
                map.put(noticeVO.getGroupFields().get(i), "#placeholeder#".equals(split[i]) ? "" : split[i]);
            }
            // Group-level placeholders are filled only after item lines are inserted, so item
            // lines may also use ${groupField} keys.
            handledMsg = symbolStringMessage(handledMsg, map);
            vo.setMsg(handledMsg);
            // Explicit userIds are taken as user ids as they are; collected business-field values
            // are converted through EOC.
            if(!CollectionUtils.isEmpty(noticeVO.getUserIds())){
                vo.setReceivers(new HashSet<>(noticeVO.getUserIds()));
            }else{
                // An empty receiver set is kept without calling EOC, and postBatchSendNotice then
                // skips that group.
                vo.setReceivers(receivers.isEmpty() ? receivers : transformToUserId(receivers, noticeVO.getTenantId()));
            }
            batchNoticeVOS.add(vo);
        }

        // The batch result is discarded; the method returns success as long as dispatch threw
        // nothing.
        postBatchSendNotice(batchNoticeVOS, noticeVO.getTenantId());

        return ResultBean.success(null);
    }

    @Override
    public Object postBatchSendNotice(List<BatchNoticeVO> batchNoticeVOS, String tenantId) throws Exception {
        log.info("批量发送IM消息，batchNoticeVOS：{}， tenantId：{}", JSON.toJSONString(batchNoticeVOS),tenantId);
        if(!CollectionUtils.isEmpty(batchNoticeVOS)){

            // One token serves every notice in the batch.
            String token = iamService.getTenantToken(tenantId);

            for(BatchNoticeVO batchNoticeVO : batchNoticeVOS){
                // Notices with an empty message or no receivers are skipped silently; each
                // remaining notice is one dispatch call.
                if(StringUtils.isNotEmpty(batchNoticeVO.getMsg()) && !CollectionUtils.isEmpty(batchNoticeVO.getReceivers())){
                    iamService.dispatcherMessage(token,new ArrayList<>(batchNoticeVO.getReceivers()),batchNoticeVO.getMsg(),tenantId);
                }
            }
        }
        return ResultBean.success(null);
    }

    @Override
    public Object postFilterByQuantity(List dataList,BusinessCondition businessCondition,ByQuantityCondition quantityCondition) {

        // The data map service applies the business-condition groups first; the quantity check
        // below then works on its JSONArray response.
        Map<String, Object> query = new HashMap<>();
        query.put("groups",businessCondition.getGroups());
        query.put("dataList", JSONArray.parseArray(JSON.toJSONString(dataList)));
        DapResponse dapResponse = dataMapService.filterListByBusinessCondition(query);
        JSONArray result = (JSONArray) dapResponse.getResponse();

        // Filtering happens in place on the response array, which is then returned.
        filterByQuantity(result,quantityCondition);

        return result;
    }


    private void filterByQuantity(JSONArray result, ByQuantityCondition quantityCondition) {
        // A null condition, or one missing field, operator or value type, leaves the
        // business-filtered list unchanged.
        if (quantityCondition == null) {
            return;
        }

        String quantityField = quantityCondition.getQuantityField();
        String operator = quantityCondition.getOperator();
        String valueType = quantityCondition.getValueType();

        // Value types other than "fixed" and "var" leave match false, so every record that has the
        // field is kept.
        if (quantityField == null || operator == null || valueType == null) {
            return;
        }

        JSONArray filteredResult = new JSONArray();

        for (int i = 0; i < result.size(); i++) {
            JSONObject obj = result.getJSONObject(i);
            // Records that lack the quantity field are dropped outright.
            if (obj.containsKey(quantityField)) {
                Object fieldValue = obj.get(quantityField);
                boolean match = false;

                if (valueType.equals("fixed")) {
                    match = checkFixedCondition(fieldValue, quantityCondition.getFixed(), operator);
                } else if (valueType.equals("var")) {
                    match = checkVarCondition(fieldValue, obj, quantityCondition.getVar(), operator);
                }

                // Records that match the quantity condition are removed and the rest kept; with
                // operator "gt" and fixed value 10, a field of 12 matches and is removed while 8
                // is kept.
                if (!match) {
                    filteredResult.add(obj);
                }
            }
        }

        // 清空原始结果并添加过滤后的数据
        result.clear();
        // Replacing the content of the same array object lets postFilterByQuantity return that
        // reference with filtered content.
        result.addAll(filteredResult);
    }


    private boolean checkFixedCondition(Object fieldValue, QuantityFixed fixed, String operator) {
        // A missing fixed definition counts as no match, so the record is kept.
        if (fixed == null) {
            return false;
        }

        Object fixedValue;

        // 根据不同的操作符进行处理
        switch (operator) {
            // Each operator resolves its comparison value through getFixedValue, which may read a
            // mechanism variable for the current tenant.
            case "eq":
                fixedValue = getFixedValue(fixed.getValue().getValueSource(), fixed.getValue().getValue());
                return compare(fieldValue, fixedValue) == 0;
            case "gte":
                fixedValue = getFixedValue(fixed.getValue().getValueSource(), fixed.getValue().getValue());
                return compare(fieldValue, fixedValue) >= 0;
            case "gt":
                fixedValue = getFixedValue(fixed.getValue().getValueSource(), fixed.getValue().getValue());
                return compare(fieldValue, fixedValue) > 0;
            case "lte":
                fixedValue = getFixedValue(fixed.getValue().getValueSource(), fixed.getValue().getValue());
                return compare(fieldValue, fixedValue) <= 0;
            case "lt":
                fixedValue = getFixedValue(fixed.getValue().getValueSource(), fixed.getValue().getValue());
                return compare(fieldValue, fixedValue) < 0;
            // "between" is inclusive at both ends: with from 5 and to 10, field values 5 and 10
            // both match.
            case "between":
                Object fromValue = getFixedValue(fixed.getFrom().getValueSource(), fixed.getFrom().getValue());
                Object toValue = getFixedValue(fixed.getTo().getValueSource(), fixed.getTo().getValue());
                return compare(fieldValue, fromValue) >= 0 && compare(fieldValue, toValue) <= 0;
            default:
                return false;
        }
    }

    @Override
    public Map<String, Object> postInvokeEspApi(String espApi, List<Map<String, Object>> requestParams) throws Exception {
        // The "esp_" prefix is stripped before the call, so "esp_abc" invokes service "abc"; names
        // without the prefix pass unchanged.
        if(espApi.startsWith("esp_")){
            espApi = espApi.substring(4);
        }
        // All parameter maps are merged into one; when two maps share a key, the later one in the
        // list wins.
        Map<String,Object> finalRequestParams = new HashMap<>();
        if(requestParams != null && !requestParams.isEmpty()){
            //将request_params的list中的值取出来
            for(Map<String,Object> each: requestParams){
                finalRequestParams.putAll(each);
            }
        }
        // Token and tenant come from the current request through AthenaUtils, not from the
        // arguments.
        return espUtils.execute(AthenaUtils.getHeaderToken(),AthenaUtils.getTenantId(),espApi,finalRequestParams);
    }

    @Override
    public Map<String, Object> postInvokeEspApiV2(String espApi, String jsonBody, Map<String, Object> eocMap, Map<String, Object> headerMap) throws Exception {
        // Same prefix handling as postInvokeEspApi; the body, EOC map and header map are passed
        // through to executeV2.
        if(espApi.startsWith("esp_")){
            espApi = espApi.substring(4);
        }
        return espUtils.executeV2(AthenaUtils.getHeaderToken(),AthenaUtils.getTenantId(),espApi,jsonBody,eocMap,headerMap);
    }

    //region byTimeCondition

    /**
     * 按时间条件过滤
     * @param dataList
     * @param businessCondition
     * @param byTimeCondition
     * @return
     * @throws DWBusinessException
     */
    @Override
    public JSONArray postFilterByTimeCondition(List dataList, BusinessCondition businessCondition, ByTimeCondition byTimeCondition) throws DWBusinessException {
        Map<String, Object> query = new HashMap<>();
        // A null businessCondition sends null groups to the data map service.
        query.put("groups", businessCondition == null ? null : businessCondition.getGroups());
        query.put("dataList", JSONArray.parseArray(JSON.toJSONString(dataList)));
        DapResponse dapResponse = dataMapService.filterListByBusinessCondition(query);
        JSONArray result = (JSONArray) dapResponse.getResponse();

        // The returned array is a new one built by doFilter, unlike the quantity filter which
        // edits in place.
        return filterByTimeCondition(result, byTimeCondition);
    }

    public JSONArray filterByTimeCondition(JSONArray result, ByTimeCondition byTimeCondition) throws DWBusinessException {
        // With no time condition, the business-filtered list is returned as is; a null response
        // array comes back as null.
        if (byTimeCondition == null || result == null) {
            return result;
        }
        String checkField = byTimeCondition.getCheckField();
        OnTimeCheckRange checkRange = byTimeCondition.getCheckRange();
        // The duration is checkNumber times the unit factor and is compared against millisecond
        // differences in doFilter.
        Optional<Long> duration = getDuration(byTimeCondition);
        // When no duration can be derived, an empty array is returned, so every record is filtered
        // out.
        return duration.map(timeDuration -> doFilter(result, checkField, checkRange, timeDuration)).orElseGet(JSONArray::new);
    }

    private Optional<Long> getDuration(ByTimeCondition byTimeCondition) throws DWBusinessException {
        // MECHANISM_PARAMETER takes the number from the tenant's mechanism variable; a missing
        // variable yields no duration.
        if (byTimeCondition.getCheckType() == OnTimeCheckType.MECHANISM_PARAMETER) {
            String tenantId = AthenaUtils.getTenantId();
            Object value = iMechanismService.postSelectVariable(byTimeCondition.getCheckVariableCode(), tenantId);
            if (value == null) {
                return Optional.empty();
            }
            // The variable text is parsed as a double and truncated, so "2.9" becomes 2 before
            // multiplying by the unit factor; non-numeric text throws NumberFormatException.
            long checkNumber = Double.valueOf(Double.parseDouble(value.toString())).longValue();
            return Optional.of(checkNumber * byTimeCondition.getCheckUnit().getFactor());
        }
        // Otherwise the configured checkNumber is multiplied by the same unit factor.
        return Optional.of(byTimeCondition.getCheckNumber() * byTimeCondition.getCheckUnit().getFactor());
    }

    private JSONArray doFilter(JSONArray result, String checkField, OnTimeCheckRange checkRange, long durationTime) {
        JSONArray filteredResult = new JSONArray();
        // The current time is read once so every record is compared against the same instant.
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < result.size(); i++) {
            JSONObject obj = result.getJSONObject(i);
            // Records with a missing or null field, or a value parseToLongTime cannot read, are
            // dropped.
            if (obj.containsKey(checkField) && obj.get(checkField) != null) {
                Object fieldValue = obj.get(checkField);
                Optional<Long> fieldTime = parseToLongTime(fieldValue);
                if (fieldTime.isPresent()) {
                    // BEFORE keeps records whose time lies more than durationTime ahead of now;
                    // otherwise records more than durationTime in the past are kept. With
                    // durationTime 3,600,000 and a field 3,601,000 ms ago, 3,601,000 > 3,600,000
                    // so it is kept; the comparison is strict.
                    if (checkRange == OnTimeCheckRange.BEFORE ? (fieldTime.get() - currentTime > durationTime) : (currentTime - fieldTime.get() > durationTime)) {
                        filteredResult.add(obj);
                    }
                }
            }
        }
        return filteredResult;
    }

    private static Optional<Long> parseToLongTime(Object fieldValue) {
        // The three optional sections are tried in order, and the parseDefaulting calls make a
        // date-only value resolve to 00:00:00.
        DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                .appendOptional(DateTimeFormatter.ofPattern("yyyy-MM-dd[' 'HH:mm:ss]"))
                .appendOptional(DateTimeFormatter.ofPattern("yyyy/MM/dd[' 'HH:mm:ss]"))
                .appendOptional(DateTimeFormatter.ofPattern("dd/MM/yyyy[' 'HH:mm:ss]"))
                .parseDefaulting(ChronoField.HOUR_OF_DAY, 0L)
                .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0L)
                .parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0L)
                .toFormatter();

        // A Long is taken as epoch milliseconds unchanged; Integer, Double and other types give an
        // empty result.
        if (fieldValue instanceof Long) {
            return Optional.of((Long)fieldValue);
        } else if (fieldValue instanceof String){
            String dateString = (String) fieldValue;
            try {
                // Strings are read as local date-time in the JVM's default time zone, so the same
                // text maps to different instants on hosts in different zones.
                return Optional.of(LocalDateTime.parse(dateString, formatter).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            } catch (Exception e) {
                log.error("parse time error for value: {}", dateString);
            }
        }

        return Optional.empty();
    }

    //endregion

    /**
     * 辅助方法：获取固定值，处理 valueSource 的不同情况
     */
    private Object getFixedValue(String valueSource, String value) {
        Object fixedValue;
        // "MechanismVariable" means the value is a variable code looked up for the current tenant;
        // the lookup may return null.
        if ("MechanismVariable".equals(valueSource)) {
            try {
                String tenantId = AthenaUtils.getTenantId();
                fixedValue = iMechanismService.postSelectVariable(value, tenantId);
            } catch (Exception e) {
                // A failed lookup becomes an empty string, which a later numeric comparison cannot
                // parse.
                fixedValue = "";
                log.error("Route==>MechanismEnhancementService method=getValue error:",e);
            }
        } else {
            // Any other source uses the configured value literally as a string.
            fixedValue = value;
        }
        return fixedValue;
    }

    private boolean checkVarCondition(Object fieldValue, JSONObject varObj, QuantityVar var, String operator) {
        // A missing var definition counts as no match, so the record is kept.
        if (var == null) {
            return false;
        }

        // 根据不同的操作符进行处理
        switch (operator) {
            case "eq":
                // The right side is another field of the same record, adjusted by its calOperator:
                // with fieldValue 15, other field 10, "+" and value 3, the right side is 13.0 and
                // "gt" matches.
                Object varValue = varObj.get(var.getValue().getQuantityField());
                varValue = applyCalOperator(varValue, var.getValue());
                return compare(fieldValue, varValue) == 0;
            case "gte":
                varValue = varObj.get(var.getValue().getQuantityField());
                varValue = applyCalOperator(varValue, var.getValue());
                return compare(fieldValue, varValue) >= 0;
            case "gt":
                varValue = varObj.get(var.getValue().getQuantityField());
                varValue = applyCalOperator(varValue, var.getValue());
                return compare(fieldValue, varValue) > 0;
            case "lte":
                varValue = varObj.get(var.getValue().getQuantityField());
                varValue = applyCalOperator(varValue, var.getValue());
                return compare(fieldValue, varValue) <= 0;
            case "lt":
                varValue = varObj.get(var.getValue().getQuantityField());
                varValue = applyCalOperator(varValue, var.getValue());
                return compare(fieldValue, varValue) < 0;
            // Both bounds come from fields of the same record and are adjusted separately; the
            // range is inclusive.
            case "between":
                Object fromValue = varObj.get(var.getFrom().getQuantityField());
                Object toValue = varObj.get(var.getTo().getQuantityField());
                fromValue = applyCalOperator(fromValue, var.getFrom());
                toValue = applyCalOperator(toValue, var.getTo());
                return compare(fieldValue, fromValue) >= 0 && compare(fieldValue, toValue) <= 0;
            default:
                return false;
        }
    }

    /**
     * Both sides are compared as doubles from toString(), so "10" against 9.5 gives 1; a null side
     * throws NullPointerException and empty or non-numeric text throws NumberFormatException.
     */
    private int compare(Object left, Object right) {
        Double leftNum = Double.parseDouble(left.toString());
        Double rightNum = Double.parseDouble(right.toString());
        return leftNum.compareTo(rightNum);
    }

    private Object applyCalOperator(Object value, QuantityVarDetail quantityVarDetail) {
        // The adjustment operand may itself come from a mechanism variable through getFixedValue.
        String calOperator = quantityVarDetail.getCalOperator();
        String calValue = null;
        Object fixedValue = getFixedValue(quantityVarDetail.getValueSource(), quantityVarDetail.getValue());
        if (fixedValue != null) {
            calValue = String.valueOf(fixedValue);
        }
        // A null or empty operand counts as 0, e.g. "+" with no value returns the field value as a
        // Double.
        Double douVal = StringUtils.isEmpty(calValue) ? 0D : Double.parseDouble(calValue);
        double doubleValue = Double.parseDouble(value.toString());
        // The base value is parsed as a double before the operator is checked, so a non-numeric
        // base throws even when no operator applies.
        if ("+".equals(calOperator)) {
            return doubleValue + douVal;
        } else if ("-".equals(calOperator)) {
            return doubleValue - douVal;
        } else {
            // Operators other than "+" and "-" return the original object, not the parsed double.
            return value;
        }
    }

    @Override
    public Object postControlBaseData(String code, String tenantId) throws Exception {
        // Delegates to the single-argument variant, which takes the tenant from the current
        // request token.
        return postControlBaseData(code);
    }

    @Override
    public Object postControlBaseData(String code) throws Exception {
        String tenantIdFromToken = AthenaUtils.getTenantId();
        String token = iamService.getTenantToken(tenantIdFromToken);
        // Loads the activity config with this code from the "activityConfigs" collection through
        // dataPickService.
        ActivityConfig activityConfig = dataPickService.findOneByCondition(Criteria.where("code").is(code), ActivityConfig.class, "activityConfigs");
        Map<String, Object> dataSources = (Map) activityConfig.getDataSources();
        // Only the first data source entry is used, deep-copied into a plain Map.
        Map dataSource = getRealDataSource(dataSources);
        // Throws IllegalArgumentException when the data source has no actionId, which includes a
        // config without data sources.
        Preconditions.checkArgument(dataSource.containsKey("actionId"));

        String actionId = (String) dataSource.get("actionId");
        // Only "esp_" action ids are supported here; anything else raises DWBusinessException.
        String espServiceName = getServiceNameByActionId(actionId);

        // As in postTaskBizData, the login info takes the config's application before the ESP
        // call.
        LoginInfo loginInfo = KgFilter.getLoginInfo();
        if (Objects.nonNull(loginInfo) && StringUtils.isNotEmpty(activityConfig.getApplication())) {
            loginInfo.setApplication(activityConfig.getApplication());
        }
        // The service is called with no parameters.
        Map<String, Object> result = espUtils.execute(token, tenantIdFromToken, espServiceName, new HashMap<>());
        //将结果中第一个键替换为data
        replaceDateKey(result);
        // The result's first key has now been renamed to "data".
        log.info("invoke result is:{}", result);
        return result;
    }

    private void replaceDateKey(Map<String, Object> map) {
        // Takes the first entry in the map's iteration order; an empty result throws
        // NoSuchElementException.
        Map.Entry<String, Object> firstEntry = map.entrySet().iterator().next();
        String oldKey = firstEntry.getKey();
        Object value = firstEntry.getValue();

        // 移除旧的键值对
        map.remove(oldKey);

        // 添加新的键值对
        String newKey = "data";
        // {"x": [...]} becomes {"data": [...]}; if the first key is already "data" it is removed
        // and put back unchanged.
        map.put(newKey, value);
    }

    private String getServiceNameByActionId(String actionId) throws DWBusinessException {
        // "esp_abc" returns "abc".
        if(actionId.startsWith("esp_")){
            return actionId.substring(4);
        }else{
            throw new DWBusinessException("unsupported action");
        }
    }


    private Map getRealDataSource(Map<String, Object> dataSources) {
        // Null or empty data sources give an immutable empty map.
        if (dataSources == null || dataSources.isEmpty()) {
            return Collections.emptyMap();
        } else {
            // The JSON round trip copies the first data source into a new Map, detached from the
            // config object.
            Map.Entry<String, Object> firstEntry = dataSources.entrySet().iterator().next();
            return JSON.parseObject(JSON.toJSONString(firstEntry.getValue()), Map.class);
        }
    }

    //endregion

    //region private method

    /**
     * 识别消息中是否包含变量
     *
     * @param args
     */
    public static void main(String[] args) {
        // Demonstrates containsExpression: the first string contains a ${...} token and the second
        // does not.
        String str1 = "Hello, ${[user]}!";
        String str2 = "Hello, user!";

        // 编译正则表达式
        Pattern pattern = Pattern.compile("\\$\\{[^}]+\\}");

        // 检查字符串是否包含${}形式的表达式
        boolean contains1 = containsExpression(str1, pattern);
        System.out.println("String 1 contains ${}: " + contains1); // 输出：String 1 contains ${}: true

        boolean contains2 = containsExpression(str2, pattern);
        System.out.println("String 2 contains ${}: " + contains2); // 输出：String 2 contains ${}: false
    }

    /**
     * 识别消息中是否包含变量
     *
     * @param str
     * @param pattern
     * @return
     */
    public static boolean containsExpression(String str, Pattern pattern) {
        // find() searches anywhere in the string, so a single token in a long message is enough.
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }


    private static String symbolStringMessage(String msg, Map<String, Object> innerMap) {
        // The reluctant group captures the text between "${" and the first following "}", so
        // "${a}${b}" yields keys "a" and "b".
        Pattern pattern = Pattern.compile("\\$\\{(.+?)\\}");
        Matcher matcher = pattern.matcher(msg);
        StringBuffer result = new StringBuffer();

        // Placeholders whose key is absent from the map are never passed to appendReplacement, so
        // they are copied unchanged by the next append and stay in the text.
        while (matcher.find()) {
            String key = matcher.group(1);
            String replacement;
            if (innerMap.containsKey(key)) {

                // 判定 innerMap 的 getOrDefault 返回值是否是 Double 类型的对象
                if (innerMap.getOrDefault(key, matcher.group()) instanceof Double) {
                    Double value = (Double) innerMap.getOrDefault(key, matcher.group());
                    replacement = formatValue(value);
                } else {
                    // Other values use String.valueOf, so a key present with a null value renders
                    // as "null".
                    replacement = String.valueOf(innerMap.getOrDefault(key, matcher.group()));
                }
                // appendReplacement treats "$" and "\" in the replacement as group references and
                // escapes, so values containing them are not copied literally.
                matcher.appendReplacement(result, replacement);
            }
        }

        matcher.appendTail(result);

        return result.toString();
    }

    private static String formatValue(Double value) {
        // Whole numbers print through intValue, e.g. 12.0 becomes "12", and values beyond int
        // range are clamped to the Integer bounds; fractions use BigDecimal of Double.toString,
        // e.g. 2.5 becomes "2.5".
        if (value % 1 == 0) {
            // 如果是整数，去掉小数点后面的0
            return String.valueOf(value.intValue());
        } else {
            // 如果是非整数，使用 BigDecimal 进行格式化
            BigDecimal bdValue = new BigDecimal(value.toString());
            return bdValue.toString();
        }
    }

    private IdentityHashMap<String, Map<String, Object>> getMockPhpHashMap(List<BacklogVO> taskList) {
        //取第一个任务执行结果中的project_info，按executor_no拆分
        IdentityHashMap<String, Map<String, Object>> mockPhpHashMap = new IdentityHashMap<>();

        // Only the first task is read; any further tasks in the list do not contribute rows.
        BacklogVO backlogVO = taskList.stream().findFirst().orElse(null);

        if (backlogVO != null) {
            Map<String, Object> executeResult = backlogVO.getExecuteResult();

            if (executeResult != null) {
                // Rows are expected under "project_info" as a list; any other shape yields an
                // empty map and no messages.
                Object projectInfoObj = executeResult.get("project_info");

                if (projectInfoObj instanceof List) {
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) projectInfoObj;

                    dataList.forEach(stringObjectMap -> processExecutorNo(mockPhpHashMap, stringObjectMap));
                }
            }
        }


        return mockPhpHashMap;
    }

    private void processExecutorNo(IdentityHashMap<String, Map<String, Object>> mockPhpHashMap, Map<String, Object> stringObjectMap) {
        // Only collection values are split; a single executor_no value adds no entry. The value is
        // cast to List, so it must be a list.
        Object executorNoObj = stringObjectMap.get("executor_no");
        if (executorNoObj instanceof Collection) {
            List<String> executorNoList = (List<String>) executorNoObj;
            executorNoList.forEach(ids -> {
                // Each executor gets its own copy of the row without executor_no; {executor_no:
                // [x, y], project_name: P} gives two entries, both mapping to {project_name: P}.
                Map<String, Object> clonedMap = new HashMap<>(stringObjectMap);
                clonedMap.remove("executor_no");
                mockPhpHashMap.put(ids, clonedMap);
            });
        }
    }

    private List<BacklogVO> checkFilterTaskData(List<BacklogVO> taskList, CheckAccordingToStandard checkAccordingToStandard, String tenantId) {

        //获取间隔时间，如果配置有问题，就按照1天去查询
        Integer intervalTime = parseTimeValue(checkAccordingToStandard.getStandardPollingRule().getTimeValue());

        // intervalTime above is the day count from the polling rule's timeValue, falling back to 1
        // day.
        List<BacklogVO> taskResult = new LinkedList<>();

        //按照格式的每一个check_field去校验这个日期是否小于间隔时间
        //处理最后的业务条件，符合条件，就存入加入taskList中
        //checkField为project_info.check_date
        //这里checkBodyField就是check_date
        BusinessCondition businessCondition = checkAccordingToStandard.getBusinessCondition();

        // When the business condition has no groups, no task is added, so the result is an empty
        // list.
        if (!CollectionUtils.isEmpty(businessCondition.getGroups())) {
            List<MechanismConditionGroup> mechanismConditionGroups = businessCondition.getGroups();

            // checkField follows the same "head.body" form as eocField, e.g.
            // "project_info.check_date"; it must contain a dot.
            String checkField = checkAccordingToStandard.getCheckField();

            String[] checkFieldArray = checkField.split("\\.");
            //如果有多层，就取第一层的数组，但是还是标记为数组
            String checkFieldHead = checkFieldArray[0];
            //拿最后的字段
            String checkFieldDetails = checkFieldArray[1];

            List<MechanismConditionGroup> finalMechanismConditionGroups = mechanismConditionGroups;

            // Variable-valued conditions are resolved into right.to before any row is checked;
            // this changes the condition objects held by checkAccordingToStandard.
            processMechanismConditionGroups(finalMechanismConditionGroups, tenantId);

            taskList.forEach(task -> {
                Map<String, Object> executeResult = task.getExecuteResult();

                // Tasks whose ESP call failed keep whatever execute result they had before, and an
                // empty one drops the task.
                if (!CollectionUtils.isEmpty(executeResult)) {

                    // The row list is edited in place, so it must be mutable, and the task's
                    // executeResult reflects the removals.
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) executeResult.get(checkFieldHead);

                    LocalDate currentDate = LocalDate.now();
                    // The check field must hold a full "yyyy-MM-dd HH:mm:ss" timestamp; other text
                    // throws DateTimeParseException out of the loop.
                    DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");


                    //满足间隔条件的去除出去
                    dataList.removeIf(data -> {
                        // First pass removes rows closer than intervalTime days to today.
                        return checkIfRemoveByData(intervalTime, checkFieldDetails, currentDate, dateFormatter, data);
                    });

                    //满足业务条件的去除
                    dataList.removeIf(data -> {
                        // Second pass removes rows for which checkByRule returns true.
                        return checkByRule(finalMechanismConditionGroups, data);
                    });

                    // A task is kept only if rows survive both passes, and its variables are
                    // cleared first.
                    if (!CollectionUtils.isEmpty(dataList)) {
                        //清空任务的变量后再返回
                        task.setVariables(null);
                        //过滤之后还留，就是满足条件的有结果了，就需要在条件里面加入结果
                        taskResult.add(task);
                    }
                }
            });
        }
        return taskResult;
    }

    private void fillTaskExecuteResult(List<BacklogVO> taskList, String tenantId, Map<String, Object> dataSource, String token, String finalServiceName) {
        // One ESP call per task, using the request built from that task's variables.
        taskList.forEach(task -> {
            try {
                Map<String, Object> variables = task.getVariables();

                Map<String, Object> requestObj = buildRequestObj(variables, dataSource);

                // The whole ESP response map replaces the task's executeResult.
                Map<String, Object> executeResult = espUtils.execute(token, tenantId, finalServiceName, requestObj);

                task.setExecuteResult(executeResult);

            } catch (Exception e) {
                // Failures are logged per task and leave its executeResult as it was, so the other
                // tasks still run.
                log.error("invoke esp error for service:{}, request:{}", finalServiceName, task.getVariables());
            }
        });
    }

    private String getServiceName(String tenantId, Map<String, Object> dataSource) {
        String actionId = (String) dataSource.get("actionId");

        String serviceName;
        try {
            // The tenant id is placed in the DWServiceContext profile before the metadata lookup,
            // replacing any profile already set for this context.
            Map<String,Object> profile = new HashMap<>();
            profile.put("tenantId", tenantId);


            //将tenant设置到profile中
            DWServiceContext.getContext().setProfile(profile);

            // The metadata must be a GetActionLocaleResponseDTO; any exception, including a failed
            // cast or a null result, falls back to parsing the actionId.
            GetActionLocaleResponseDTO getActionLocaleResponseDTO = (GetActionLocaleResponseDTO) actionService.getMetadata(actionId);

            serviceName = getActionLocaleResponseDTO.getServiceName();
        } catch (Exception e) {
            //获取不到就从actionId中截取
            log.error("getActionError for actionId:{},{}", actionId, e);
            // The fallback strips an "esp_" prefix or returns the actionId unchanged.
            serviceName = degradeToParseByActionId(actionId);
        }
        return serviceName;
    }

    /**
     * 满足条件之后返回
     *
     * @param mechanismConditionGroups
     * @param data
     * @return
     */
    private boolean checkByRule(List<MechanismConditionGroup> mechanismConditionGroups, Map<String, Object> data) {
        // Collects the outcomes of "eq" conditions; any false entry marks the row for removal.
        HashSet<Object> set = new HashSet<Object>();

        if(!CollectionUtils.isEmpty(mechanismConditionGroups)){
            // Only the first condition group is evaluated.
            MechanismConditionGroup mechanismConditionGroup = mechanismConditionGroups.get(0);

            List<MechanismConditionConfig> mechanismConditionConfigs = mechanismConditionGroup.getConditions();

            // "eq" conditions accumulate into the set, but the first non-"eq" condition returns
            // its own result at once and later conditions are not evaluated.
            for (int i = 0; i < mechanismConditionConfigs.size(); i++) {
                MechanismConditionConfig config = mechanismConditionConfigs.get(i);

                String dataType = config.getLeft().getData_type();

                //[操作符分类] 【数值行】 eq等于、gt大于、lt小于、gte大于等于、lte小于等于、between区间范围
                Object leftValue = extractValue(config.getLeft(), data);
                // The right side is right.to.value, which processCondition fills for
                // variable-valued conditions.
                Object rightValue = extractValue(config.getRight());

                // A missing left or right value keeps the row by returning false.
                if (leftValue == null || rightValue == null) {
                    return false;
                }
                String opType = config.getOpType();
                switch (opType) {
                    case "eq":
                        //有一个不满足eq条件，就都为false,因为需要除去这些相同的，所以意为false
                        set.add(StringUtils.equals(String.valueOf(leftValue),String.valueOf(rightValue)) ? Boolean.TRUE : Boolean.FALSE);
                        break;
                    case "gt":
                        // For ordering operators the row is removed when the comparison holds,
                        // e.g. "gt" with left 8 and right 5 removes it.
                        return compareValues(dataType, leftValue, rightValue) > 0;
                    case "lt":
                        return compareValues(dataType, leftValue, rightValue) < 0;
                    case "gte":
                        return compareValues(dataType, leftValue, rightValue) >= 0;
                    case "lte":
                        return compareValues(dataType, leftValue, rightValue) <= 0;
                    case "between":
                        // For "between", the value must lie from right.from up to right.to, both ends included.
                        return compareValues(dataType, leftValue, config.getRight().getFrom().getValue()) >= 0 && compareValues(dataType, leftValue, rightValue) <= 0;
                    default:
                        return false;
                }
            }
        }

        // True only when at least one "eq" condition failed; no "eq" conditions leaves the set
        // empty and keeps the row.
        return set.contains(false);
    }


    /**
     * 取右侧变量的值
     *
     * @param right
     * @return
     */
    private Object extractValue(MechanismVariable right) {
        return right.getTo().getValue();
    }

    /**
     * 按路径的最后一级从数据中取左侧值
     *
     */
    private Object extractValue(MechanismVariable path, Map<String, Object> context) {
        String path1 = path.getPath();
        //截取最后一个点之后的字串
        path1 = path1.substring(path1.lastIndexOf(".")+1);
        // Only the last path segment is used as the key, e.g. "project_info.check_date" reads
        // "check_date"; a path without a dot is used whole because lastIndexOf returns -1.
        return context.get(path1);
    }

    /**
     * 数值比较
     *
     */
    private int compareValues(String dataType, Object leftValue, Object rightValue) {
        // Data type "string" returns -1 whatever the values, so "gt", "gte" and "between" never
        // remove a row while "lt" and "lte" always do.
        switch (dataType) {
            case "string":
                //如果是string比较不能大于或者小于，只能eq或者包含
                return -1;
                //如果左右两边数字类型不一样，通过这种方式转换成double之后进行比较，不过精度可能发生变化
            default:
                // Other types compare as doubles parsed from toString(); non-numeric text throws
                // NumberFormatException.
                Double left = Double.parseDouble(leftValue.toString());
                Double right = Double.parseDouble(rightValue.toString());
                return Double.compare(left, right);
        }
    }

    /**
     * 两个时间相减转换成天
     */
    private boolean checkIfRemoveByData(Integer intervalTime, String checkFieldBody, LocalDate currentDate, DateTimeFormatter dateFormatter, Map<String, Object> data) {
        String dateString = String.valueOf(data.get(checkFieldBody));
        // The timestamp is parsed with the full pattern but only its date part is kept, so the
        // time of day does not affect the day count.
        LocalDate dataDate = LocalDate.parse(dateString, dateFormatter);

        // Calendar days from the row's date to today; negative for future dates.
        long daysDiff = ChronoUnit.DAYS.between(dataDate, currentDate);


        // 根据日期是否大于等于间隔时间，将数据从列表中移除,大于等于就不去除，小于才是符合的数据,ifRemove是true的时候就会去除
        boolean ifRemove = Math.abs(daysDiff) < intervalTime;
        // Rows closer than intervalTime days in either direction are removed: with intervalTime 2,
        // a row 1 day old is removed and a row 3 days old is kept.
        return ifRemove;
    }


    /**
     * 根据timeValue解析查询的时间范围
     * 使用timeValue字段的第一位数字标识天数,以“;”为间隔符，第一位数字加上分号标志与后续信息分开如2;=当前;=昨天;
     *
     * @param timeValue
     * @return
     */
    private Integer parseTimeValue(String timeValue) {
        // "3;today;" gives 3; text without ";" gives 1; a non-numeric prefix or a null timeValue
        // also gives 1 through the catch.
        try {
            if (timeValue.indexOf(";") != -1) {
                String subStrOfTime = timeValue.substring(0, timeValue.indexOf(";"));
                return Integer.parseInt(subStrOfTime);
            } else {
                return 1;
            }
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * 根据dataSource的actionParams构建请求参数
     * PROCESS_VARIABLE类型从流程变量中取值，CONSTANT类型直接使用配置的值
     */
    private Map<String, Object> buildRequestObj(Map<String, Object> variables, Map<String, Object> dataSource) throws DWBusinessException {
        // actionParams is serialised with fastjson and read back with Jackson so its elements can
        // be walked as JsonNode.
        String actionParamsJSON = JSON.toJSONString(dataSource.get("actionParams"));

        ObjectMapper mapper = new ObjectMapper();
        JsonNode actionParamsNode;
        try {
            // A parse failure is logged and turned into a DWBusinessException without a message.
            actionParamsNode = mapper.readTree(actionParamsJSON);
        } catch (IOException e) {
            log.error("parse actionParams error:{}", actionParamsJSON);
            throw new DWBusinessException();
        }

        Map<String, Object> paramMap = new HashMap<>();

        // 遍历actionParams节点中的每个元素
        for (JsonNode paramNode : actionParamsNode) {
            // Each element must have name, type and value fields; a missing one makes get() return
            // null and the call throws.
            String name = paramNode.get("name").asText();
            String type = paramNode.get("type").asText();
            String value = paramNode.get("value").asText();

            // PROCESS_VARIABLE reads the task variable named by value, e.g. {name: "no", type:
            // "PROCESS_VARIABLE", value: "pno"} puts variables["pno"] under "no"; other types are
            // ignored.
            if ("PROCESS_VARIABLE".equals(type)) {
                paramMap.put(name, variables.get(value));
            } else if ("CONSTANT".equals(type)) {
                paramMap.put(name, value);
            }
        }
        return paramMap;
    }

    /**
     * 根据actionId，降级解析服务名称,esp开头，或截取字符串的
     *
     * @param actionId
     * @return
     */
    private String degradeToParseByActionId(String actionId) {
        // "esp_abc" becomes "abc"; ids without the prefix are returned unchanged.
        String espPrefix = "esp_";
        if (actionId.startsWith(espPrefix)) {
            return actionId.substring(4);
        }

        return actionId;
    }

    //endregion

    public void processMechanismConditionGroups(List<MechanismConditionGroup> mechanismConditionGroups, String tenantId) {
        // Null or empty groups leave the conditions untouched.
        if (mechanismConditionGroups == null || mechanismConditionGroups.isEmpty()) {
            return;
        }

        // Collects conditions from every group, skipping groups with null condition lists, and
        // keeps those whose value type equals the VARIABLE_VALUE key, although checkByRule later
        // reads only the first group.
        List<MechanismConditionConfig> mechanismConditionConfigList = mechanismConditionGroups.stream()
                .flatMap(group -> Optional.ofNullable(group.getConditions())
                        .map(conditionList -> conditionList.stream())
                        .orElseGet(Stream::empty))
                .filter(condition -> condition.getConditionValueType() == VariableTypeEnum.VARIABLE_VALUE.getKey())
                .collect(Collectors.toList());

        if (!CollectionUtils.isEmpty(mechanismConditionConfigList)) {
            mechanismConditionConfigList.forEach(condition -> processCondition(condition, tenantId));
        }
    }

    private void processCondition(MechanismConditionConfig condition, String tenantId) {
        // The variable's current value for the tenant is stored as text, or null when the variable
        // has no value.
        String variableValue = Optional.ofNullable(iMechanismService.postSelectVariable(condition.getVariableCode(), tenantId))
                .map(Object::toString)
                .orElse(null);
        // JSONPath reads the condition's right.to MechanismVariable, and the value set on it is
        // what extractValue(right) returns when checkByRule compares rows.
        MechanismVariable mechanismVariable = (MechanismVariable) JSONPath.eval(condition, "$.right.to");
        mechanismVariable.setValue(variableValue);
    }
}
