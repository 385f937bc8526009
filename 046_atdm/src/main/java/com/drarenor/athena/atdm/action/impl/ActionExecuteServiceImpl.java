/*
 * Sends a submitted action to the ActionExecutor registered under a key built from its category
 * and either its action id or service name, after reshaping the input data, then runs the action's
 * attach actions recursively. afterPropertiesSet fills the executor map from the injected list, so
 * lookups work only after Spring has initialized the bean. Both submit and execute go through
 * executeCoreWapper, which stores each action's result and executed flag and returns the stored
 * result on retries. Attach actions take their input from the parent's request data, the parent's
 * response or the original submit data. submit also gates the dispatch attach action on a
 * completion check and posts an asynchronous data-uniformity event.
 */
package com.drarenor.athena.atdm.action.impl;

import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atdm.action.ActionExecuteService;
import com.drarenor.athena.atdm.action.ActionExecutor;
import com.drarenor.athena.atdm.action.EspParameterConverterUtils;
import com.drarenor.athena.atdm.action.gateway.ThemeMapQueryService;
import com.drarenor.athena.atdm.action.gateway.UiBotService;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.datasource.DataSourceBase;
import com.drarenor.athena.atdm.datasource.datasource.converter.DataSourceConverter;
import com.drarenor.athena.atdm.datasource.datasource.proxy.MetadataService;
import com.drarenor.athena.atdm.datasource.domain.ActionParameterMapping;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadata;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.MetadataField;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import com.drarenor.athena.atdm.datasource.process.dataUniformity.DataUnfiormityProcessor;
import com.drarenor.athena.atdm.datasource.process.dataUniformity.eventbus.DataUniformityEvent;
import com.drarenor.athena.atdm.datasource.process.dataUniformity.eventbus.DataUniformityEventDTO;
import com.google.common.eventbus.AsyncEventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActionExecuteServiceImpl implements InitializingBean, ActionExecuteService {
    private static final Logger log = LoggerFactory.getLogger(ActionExecuteServiceImpl.class);
    /**
     * Every ActionExecutor bean Spring injects; it is read only to fill actionExecutors at
     * startup.
     */
    @Autowired
    List<ActionExecutor> actionExecutorList;

    @Autowired
    private DataUnfiormityProcessor dataUnfiormityProcessor;
    @Autowired
    private UiBotService uiBotService;

    @Autowired
    private ThemeMapQueryService themeMapQueryService;

    /**
     * Keyed by each executor's supportKey(); a later executor with the same key replaces an
     * earlier one, and the map stays empty until afterPropertiesSet runs.
     */
    private HashMap<String, ActionExecutor> actionExecutors = new HashMap<>();
    @Autowired
    private MessageUtils messageUtils;
    @Autowired
    private AsyncEventBus asyncEventBus;


    @Override
    public ExecuteResult submit(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> data) {
        LogDto logDto = new LogDto("执行core action开始，actionId：" + action.getActionId(), executeContext.getTenantId() + ";" + executeContext.getBacklogId());
        log.info(logDto.toString());
        // The main action runs first; its request data and response become the parent inputs for
        // the attach actions below.
        ExecuteResult executeResult = executeCoreWapper(executeContext, null, action, data);
        LogDto logDtoEnd = new LogDto("执行core action结束，actionId：" + action.getActionId(), executeContext.getTenantId() + ";" + executeContext.getBacklogId());
        log.info(logDtoEnd.toString());
        //若还有子Action，先执行子action，最后执行WF
        if (CollectionUtils.isNotEmpty(action.getAttachActions())) {
            SubmitAction taskEngineAction = null;
            // Only the first attach action flagged as dispatch is kept, and the loop below skips
            // all dispatch actions, so any further dispatch actions are not run by submit.
            Optional<SubmitAction> optionalTaskEngineAction = action.getAttachActions().stream().filter(attachAction -> attachAction.isDispatchAction()).findFirst();
            if (optionalTaskEngineAction.isPresent()) {
                taskEngineAction = optionalTaskEngineAction.get();
            }

            // These deferred actions wait for the completion check to pass and then run in list
            // order, just before the dispatch action.
            List<SubmitAction> afterCheckCompletedActions = action.getAttachActions().stream().filter(attachAction -> Boolean.TRUE.equals(attachAction.getExecuteAfterCheckCompleted())).collect(Collectors.toList());

            for (SubmitAction attachAction : action.getAttachActions()) {
                // Ordinary attach actions run here in list order whatever the completion state; if
                // one throws, the remaining actions, the dispatch action and the event post are
                // all skipped.
                if (!attachAction.isDispatchAction() && !Boolean.TRUE.equals(attachAction.getExecuteAfterCheckCompleted())) {
                    executeContext.setParentAction(action);
                    //执行子Action
                    LogDto logDtoAttach = new LogDto("执行attach action开始，backlogId：" + executeContext.getBacklogId(), executeContext.getTenantId() + ";" + executeContext.getBacklogId());
                    log.info(logDtoAttach.toString());
                    executeAttachAction(executeContext, action, executeResult, attachAction, data);
                    LogDto logDtoAttachEnd = new LogDto("执行attach action结束，backlogId：" + executeContext.getBacklogId(), executeContext.getTenantId() + ";" + executeContext.getBacklogId());
                    log.info(logDtoAttachEnd.toString());
                }
            }
            // Without a dispatch action the completion check is not run and the deferred actions
            // never run.
            if (taskEngineAction != null) {
                setIsCompleted(executeContext, action, executeResult);
                // If the check query still returns rows, neither the deferred actions nor the
                // dispatch action run, and the caller sees isCompleted false.
                if (executeResult.isCompleted()) {
                    if (CollectionUtils.isNotEmpty(afterCheckCompletedActions)) {
                        for (SubmitAction attachAction : afterCheckCompletedActions) {
                            executeContext.setParentAction(action);
                            executeAttachAction(executeContext, action, executeResult, attachAction, data);
                        }
                    }
                    executeAttachAction(executeContext, action, executeResult, taskEngineAction, data);
                }
            }
        } else if (action.isDispatchAction()) {
            // A dispatch action with no attach actions still gets its completion flag computed.
            setIsCompleted(executeContext, action, executeResult);
        }
        try {
            // 过滤掉启动流程
            if (!action.isExecuteEventPost() && (null == executeContext.getTaskType() || executeContext.getTaskType() != 89)) {
                DataUniformityEventDTO dataUniformityEventDTO = new DataUniformityEventDTO();
                dataUniformityEventDTO.setBacklogId(executeContext.getBacklogId());
                dataUniformityEventDTO.setRequestData(executeResult.getRequestData());
                dataUniformityEventDTO.setTmActivityId(executeContext.getTmActivityId());
                DataUniformityEvent dataUniformityEvent = new DataUniformityEvent(dataUniformityEventDTO,
                        null != executeContext.getOperateAuthoredUser() ? executeContext.getOperateAuthoredUser() : executeContext.getAuthoredUser());
                // The event bus is asynchronous, so subscribers may run on another thread and
                // their failures do not reach this try block; only errors while building or
                // posting the event are logged below.
                asyncEventBus.post(dataUniformityEvent);
            }
        } catch (Exception e) {
            log.error("提交数据比对以及删除侦测EventBus任务异常：{}", e.getMessage());
        }
        return executeResult;
    }

    /**
     * Completed is true when there is no check action, otherwise only when its query returns zero
     * rows; for example, two pending rows give false.
     */
    private void setIsCompleted(SubmitExecuteContext executeContext, SubmitAction action, ExecuteResult executeResult) {
        if (action.getCheckCompleteAction() == null) {
            executeResult.setCompleted(true);
        } else {
            // The check action becomes a data source queried with an ExecuteContext derived from
            // the submit context.
            DataSourceBase dataSourceBase = DataSourceConverter.convert(action.getCheckCompleteAction(), false);
            QueryResult queryResult = dataSourceBase.query(ExecuteContext.fromSubmitExecuteContent(executeContext), null, null, null, null);
            executeResult.setCompleted(queryResult.size() == 0 ? true : false);
        }
    }

    @Override
    public boolean isSupportSubmitMergeData(SubmitAction action) {
        String actionKey = getActionKey(action);
        // An unknown key throws a business error with code 0024 instead of returning false.
        if (actionExecutors.containsKey(actionKey)) {
            return actionExecutors.get(actionKey).supportDataMerge();
        }
        throw BusinessException.create(ErrorCodeEnum.NUM_500_0024.getErrCode(), messageUtils.getMessage("exception.can.not.deal.action") + actionKey);
    }

    /**
     * Works like submit but without completion checks, deferred actions or event posting: every
     * non-dispatch attach action runs in list order, then the first dispatch action runs because
     * the result is marked completed first.
     */
    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> data) {

        ExecuteResult executeResult = executeCoreWapper(executeContext, null, action, data);

        //若還有子Action，先執行子action，最後執行WF
        if (CollectionUtils.isNotEmpty(action.getAttachActions())) {
            SubmitAction bpmAction = null;
            Optional<SubmitAction> optionalAction = action.getAttachActions().stream().filter(attachAction -> attachAction.isDispatchAction()).findFirst();
            if (optionalAction.isPresent()) {
                bpmAction = optionalAction.get();
            }
            for (SubmitAction attachAction : action.getAttachActions()) {
                if (attachAction.isDispatchAction()) {
                    continue;
                }
                //執行子Action
                executeAttachAction(executeContext, action, executeResult, attachAction, data);
            }
            executeResult.setCompleted(true);
            if (executeResult.isCompleted() && bpmAction != null) {
                executeAttachAction(executeContext, action, executeResult, bpmAction, data);
            }
        } else {
            executeResult.setCompleted(true);
        }
        return executeResult;
    }

    /**
     * Builds the executor input in stages (parameter conversion, optional metadata-based
     * reshaping, TM_VARIABLE lookups, then merging paras), and each stage works on the output of
     * the previous one.
     */
    private ExecuteResult executeCore(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult, SubmitAction action, Map<String, Object> data) {
        String actionKey = getActionKey(action);
        // An unregistered key throws a business error with code 0023 before any data is touched.
        if (!actionExecutors.containsKey(actionKey)) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0023.getErrCode(), messageUtils.getMessage("exception.can.not.deal.action") + actionKey);
        } else {
            // Without actionParams, the caller's map is used unchanged as the starting data.
            Map<String, Object> convertedData = data;
            if (action.getActionParams() != null) {
                convertedData = EspParameterConverterUtils.convert(data, action.getActionParams(), action);

                // 是否拥有action元数据 先传了真实数据源的executor都是true。
                if (actionExecutors.get(actionKey).hasActionMetadata()) {
                    // A null result (no metadata, no data, no matching parameter, or any
                    // exception) keeps the parameter-converted data.
                    Map<String, Object> dataMap = this.convertDataToMapByActionMetadata(executeContext, action, convertedData);
                    if (dataMap != null) {
                        convertedData = dataMap;
                    }
                }
            }
            //特殊类型处理
            this.handlingSpecialTypes(executeContext, action, convertedData);

            if (MapUtils.isNotEmpty(action.getParas())) {
                // 如果在action.getParas中为数组形式传入参数，会以下为循环，合并paras，存在convertedData中
                Map<String, Object> comData = EspParameterConverterUtils.combine(convertedData, action.getParas());
                // An empty combine result is ignored, so the data from the earlier steps is kept.
                if (MapUtils.isNotEmpty(comData)) {
                    convertedData = comData;
                }
            }

            // Actions with isExecuteAction set are not sent to an executor; they return an ok
            // result carrying only the prepared request data, so their attach actions get no
            // parent response.
            if (action.isExecuteAction()) {
                ExecuteResult ok = ExecuteResult.ok();
                ok.setRequestData(convertedData);
                return ok;
            }

            LogDto logDto = new LogDto("执行Executor：" + actionKey + "开始，backlogId：" + executeContext.getBacklogId(), executeContext.getTenantId() + ";" + executeContext.getBacklogId());
            log.info(logDto.toString());

            ActionExecutor actionExecutor = actionExecutors.get(actionKey);
            // Recorded on the action before the call, so it is set even if the executor throws.
            action.setSupportRetry(actionExecutor.supportRetry());
            ExecuteResult executeResult = actionExecutor.execute(executeContext, parentExecuteResult, action, convertedData);

            LogDto logDtoEnd = new LogDto("执行Executor：" + actionKey + "结束，backlogId：" + executeContext.getBacklogId(), executeContext.getTenantId() + ";" + executeContext.getBacklogId());
            log.info(logDtoEnd.toString());
            // A null result from the executor counts as success, so attach actions always receive
            // a non-null parent result.
            if (executeResult == null) {
                executeResult = ExecuteResult.ok();
            }
            // UUIDs from the caller's original rows are copied into response rows that lack one;
            // see convertDataBindUuid.
            if (MapUtils.isNotEmpty(executeResult.getData())) {
                this.convertDataBindUuid(executeResult.getData(), data);
            }

            // Stored on the result because executeAttachAction reads it back as the parent's
            // request data.
            executeResult.setRequestData(convertedData);
            return executeResult;
        }
    }

    /**
     * Each TM_VARIABLE parameter is resolved from the theme map service and written under the
     * parameter name, overwriting any converted value with the same key; parameters of other types
     * are left as they are.
     */
    private void handlingSpecialTypes(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> convertedData) {
        //取作用域的变量处理
        if (CollectionUtils.isNotEmpty(action.getActionParams())) {
            for (ActionParameterMapping actionParam : action.getActionParams()) {
                if(!"TM_VARIABLE".equals(actionParam.getType())) {
                    continue;
                }
                Object value = themeMapQueryService.queryVariable(actionParam.getValue(), executeContext); //传输参数中找不到 则会取作用域变量表里面找
                convertedData.put(actionParam.getName(), value); //传输参数和作用域变量 合并  做为当前ACTIVITY执行参数传入
            }
        }
    }

    /**
     * 产生对应的actionKey:{category}:{actionId}
     *
     * @param action
     * @return
     */
    private String getActionKey(SubmitAction action) {
        String actionKey = action.getCategory() + ":";
        // Switching on a String throws NullPointerException when the category is null.
        switch (action.getCategory()) {
            case "RECYCLE":
            case "TERMINATE_DATA":
            case "WITHDRAW_DATA":
            case "UIBOT":
                // For example, category UIBOT with action id a1 gives the key UIBOT:a1.
                actionKey += action.getActionId();
                break;
            case "TaskEngine":
            case "PTM":
                // TaskEngine and PTM actions are keyed by service name, so getServiceId() must be
                // non-null for them.
                actionKey += action.getServiceId().getName();
                break;
            case "MANUAL_TASK":
            case "LCDP":
            // MANUAL_TASK, LCDP and every unlisted category produce just the category plus a
            // colon, so all actions of one such category share a single executor.
            default:
                break;
        }
        return actionKey;
    }

    /**
     * Copies the parent's business unit and proxy token onto the attach action, picks its input
     * from extendParas.dataSource, runs it, then recurses into its own attach actions with it as
     * the parent.
     */
    private void executeAttachAction(SubmitExecuteContext executeContext, SubmitAction parentAction, ExecuteResult parentExecuteResult, SubmitAction attachAction, Map<String, Object> submitData) {
        Map<String, Object> parentConvertedData = parentExecuteResult.getRequestData();
        Map<String, Object> parentResponseData = parentExecuteResult.getData();
        attachAction.setBusinessUnit(parentAction.getBusinessUnit());
        // The token is copied only when the parent has a service id, and the attach action must
        // then have one too.
        if(null != parentAction.getServiceId()){
            attachAction.getServiceId().setProxyToken(parentAction.getServiceId().getProxyToken());
        }
        // A missing dataSource leaves the empty string, which falls to the default case and uses
        // the submit data.
        String dataFrom = "";
        if (attachAction.getExtendParas() != null && attachAction.getExtendParas().containsKey("dataSource")) {
            dataFrom = attachAction.getExtendParas().get("dataSource").toString();
        }
        Map<String, Object> convertedData = null;
        switch (dataFrom) {
            case "parent":
            case "parentRequest":
                convertedData = parentConvertedData;
                break;
            case "submit":
                convertedData = submitData;
                break;
            case "parentAndParentResponse":
                // The parent response is merged into the parent's own request map in place, with
                // response values overwriting keys of the same name.
                convertedData = parentConvertedData;
                if (parentResponseData != null) {
                    for (Map.Entry<String, Object> stringListEntry : parentResponseData.entrySet()) {
                        convertedData.put(stringListEntry.getKey(), stringListEntry.getValue());
                    }
                }
                break;
            case "submitWithParentResponse":
            case "parentResponse":
                // Because submitData itself gains the response entries here, later attach actions
                // that read the submit data also see them.
                convertedData = submitData;
                if (parentResponseData != null) {
                    for (Map.Entry<String, Object> stringListEntry : parentResponseData.entrySet()) {
                        convertedData.put(stringListEntry.getKey(), stringListEntry.getValue());
                    }
                }
                break;
            default:
                convertedData = submitData;
                break;
        }
        // Set on every attach call; after nested recursion returns, the context keeps the deepest
        // parent that was set.
        executeContext.setParentAction(parentAction);
        ExecuteResult attachActionExecuteResult = executeCoreWapper(executeContext, parentExecuteResult, attachAction, convertedData);

        // 子Action的子action
        if (CollectionUtils.isNotEmpty(attachAction.getAttachActions())) {
            for (SubmitAction attachAttachAction : attachAction.getAttachActions()) {
                // The test is on the enclosing attach action's category, so none of the nested
                // actions under a WF or TaskEngine attach action run.
                if ("WF".equals(attachAction.getCategory()) || "TaskEngine".equals(attachAction.getCategory())) {
                    continue;
                }
                // Nested actions receive the original submit data, not the data their parent used.
                executeAttachAction(executeContext, attachAction, attachActionExecuteResult, attachAttachAction, submitData);
            }
        }
    }

    /**
     * Spring calls this once after injection, so actionExecutors is filled before any submit or
     * execute call.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        if (actionExecutors != null) {
            for (ActionExecutor actionExecutor : actionExecutorList) {
                actionExecutors.put(actionExecutor.supportKey(), actionExecutor);
            }
        }
    }

    /**
     * 根据action元数据的request_fields判断参数是否为数组，据此转换数据
     */
    private Map<String, Object> convertDataToMapByActionMetadata(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> data) {
        Map<String, Object> dataMap = null;
        try {
            // Metadata is looked up by locale and action id; when none is found, null tells the
            // caller to keep its data.
            ApiMetadata apiMetadata = SpringUtil.getBean(MetadataService.class).getMetadata(executeContext.getLocale(), action.getActionId());
            if (apiMetadata == null) {
                return null;
            }
            List<MetadataField> requestFields = new ArrayList<>();
            if (apiMetadata.getRequestFields() != null) {
                requestFields = apiMetadata.getRequestFields();
            }
            // The metadata's invoke type fills the action only when the action has none, and this
            // happens even when empty data later makes the method return null.
            if (StringUtils.isNotEmpty(apiMetadata.getInvokeType()) && StringUtils.isEmpty(action.getInvokeType())) {
                action.setInvokeType(apiMetadata.getInvokeType());
            }
            if (data == null || data.size() == 0) {
                return null;
            }
            List<String> typeList = Arrays.asList("ACTIVE_ROW", "GET_ACTION_RESPONSE");
            if (CollectionUtils.isNotEmpty(action.getActionParams())) {
                // Only the first ACTIVE_ROW or GET_ACTION_RESPONSE parameter decides the shape; a
                // dotted name such as rows.qty is cut to rows before it is matched against the
                // request fields.
                List<String> actionParaNames = action.getActionParams().stream().filter(para -> (typeList.contains(para.getType()))).map(item -> item.getName()).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(actionParaNames) || actionParaNames.size() == 0) {
                    return null;
                } else {
                    String conNames = actionParaNames.get(0);
                    if (actionParaNames.get(0).contains(".")) {
                        conNames = actionParaNames.get(0).split("\\.")[0];
                    }
                    //不是数组类型，转换成ACTIVE_ROW里面的第一条数据
                    if (!requestIsArray(requestFields, conNames)) {
                        // Non-array target: each entry is turned into JSON, parsed as a list of
                        // maps and reduced to its first row, so {rows:[{a:1},{a:2}]} becomes
                        // {rows:{a:1}}; entries that yield no rows are dropped.
                        Map<String, Object> dataNew = new HashMap<>();
                        for (Map.Entry<String, Object> dataEntry : data.entrySet()) {
                            List dataList = JsonUtils.jsonToListObject(JsonUtils.objectToString(dataEntry.getValue()), Map.class);
                            if (dataList instanceof List && dataList.size() > 0) {
                                Map dataMapOne = JsonUtils.jsonToListObject(JsonUtils.objectToString(dataEntry.getValue()), Map.class).get(0);
                                dataNew.put(dataEntry.getKey(), dataMapOne);
                            }
                        }
                        if (MapUtils.isNotEmpty(dataNew)) {
                            dataMap = dataNew;
                        }
                        return dataMap;
                    }
                    //数组类型 会转换成数组
                    //attachActions.extendParams.datasource=submitWithParentResponse 填写后变成数据集，不填若为单笔，会视为对象
                    Map<String, Object> dataNew = new HashMap<>();
                    // Array target: each map value is wrapped in a one-element list, so
                    // {row:{a:1}} becomes {row:[{a:1}]}; entries that are not maps are left out of
                    // the result.
                    for (Map.Entry<String, Object> dataEntry : data.entrySet()) {
                        if (dataEntry.getValue() instanceof Map) {
                            List<Object> o = new ArrayList<>();
                            o.add(dataEntry.getValue());
                            dataNew.put(dataEntry.getKey(), o);
                        }
                    }
                    if (MapUtils.isNotEmpty(dataNew)) {
                        dataMap = dataNew;
                    }
                    return dataMap;
                }

            } else {
                return null;
            }
        } catch (Exception e) {
            // Any failure gives null, so the caller falls back to the parameter-converted data.
            return null;
        }
    }

    /**
     * 判断request_fields里面的参数是否是数组类型
     */
    private boolean requestIsArray(List<MetadataField> requestFields, String conNames) {
        // The first field with the matching name and dataType object decides, and its array flag
        // must be true; with no such field, or no fields at all, the answer is true.
        if (CollectionUtils.isNotEmpty(requestFields)) {
            for (MetadataField metadataField : requestFields) {
                if (conNames.equals(metadataField.getName()) && "object".equals(metadataField.getDataType())) {
                    if (BooleanUtils.isTrue(metadataField.getArray())) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 目前接口返回填写了set_uuid，若一个action多个子action执行有返回值，第一个子action返回数据没有填写uuid，
     * 第二个子action设定了获得上一次返回数据，则把uuid传给第二个，
     */
    private static void convertDataBindUuid(Map<String, Object> convertedData, Map<String, Object> data) {
        if (MapUtils.isEmpty(convertedData)) {
            return;
        }
        if (MapUtils.isEmpty(data)) {
            return;
        }
        try {
            List uuidList = new ArrayList<>();
            // UUIDs are collected in order from every list-valued entry of the original data, and
            // rows without a uuid are skipped, so three rows with one uuid missing give a list of
            // two.
            for (Map.Entry<String, Object> dataEntry : data.entrySet()) {
                Object dataObj = dataEntry.getValue();
                if (dataObj instanceof List) {
                    List dataList = (List) dataObj;
                    for (Object rowData : dataList) {
                        Map rowDataMap = (Map) rowData;
                        if (rowDataMap.containsKey("uuid")) {
                            uuidList.add(rowDataMap.get("uuid"));
                        }
                    }
                }
            }
            if (CollectionUtils.isEmpty(uuidList)) {
                return;
            }

            for (Map.Entry<String, Object> dataEntry : convertedData.entrySet()) {
                Object convertedDataObj = dataEntry.getValue();
                if (convertedDataObj instanceof List) {
                    List convertedDataObjList = (List) convertedDataObj;
                    // A response list whose size differs from the uuid count stops all further
                    // binding, including later entries; for example, two uuids against three
                    // response rows bind nothing more.
                    if (convertedDataObjList.size() != uuidList.size()) {
                        return;
                    }
                    // Rows are matched by position: row i takes uuid i unless it already has one,
                    // and the index still advances past rows that keep their own uuid.
                    int uuid = 0;
                    for (Object rowData : convertedDataObjList) {
                        Map rowDataMap = (Map) rowData;
                        if (!rowDataMap.containsKey("uuid")) {
                            rowDataMap.put("uuid", uuidList.get(uuid));
                        }
                        uuid++;
                    }
                }
            }
        } catch (Exception e) {
            // A row that is not a Map raises ClassCastException, which ends binding here with no
            // effect on the caller.
            return;
        }
    }

    /**
     * 执行executeCore，并修改流程中action的状态
     *
     * @param executeContext
     * @param parentExecuteResult
     * @param action
     * @param data
     * @return
     */
    @Override
    public ExecuteResult executeCoreWapper(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult, SubmitAction action, Map<String, Object> data) {
        ExecuteResult executeResult = null;
        try {
            // 重试执行
            if (Boolean.TRUE.equals(executeContext.getIsRetry()) && Objects.nonNull(action.getExecuteResult()) && Boolean.TRUE.equals(action.getExecuteResult().getExecuteState())) {
                return action.getExecuteResult();
            }
            executeResult = executeCore(executeContext, parentExecuteResult, action, data);
            // Stored on the action so a later retry can return it.
            action.setExecuteResult(executeResult);
            return executeResult;
        }finally {
            // The executed flag is set even when executeCore throws or a retry returns early.
            action.setExecuted(true);
        }
    }
}
