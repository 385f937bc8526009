/*
 * Dispatches submitted actions to pluggable executors chosen by an action key, converting the
 * request data before each call and then running the action's attached follow-up actions. At
 * startup the injected executor beans are indexed by their support key. Both submit and execute go
 * through executeCoreWapper, which on a retry skips an action that already succeeded; otherwise it
 * calls executeCore, which reshapes parameters, calls the executor and copies uuids onto its
 * response rows. Attached actions take their input from the submitted data, the parent's converted
 * request or the parent's response, as the dataSource extend parameter says, and recurse into
 * their own attached actions. Actions, the shared context and the data maps are changed in place
 * along the way (execution flags, stored results, business unit, proxy token, parent action,
 * merged entries), so the order of calls matters.
 */
package com.drarenor.athena.atdm.action.impl;

import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atdm.action.ActionExecutor;
import com.drarenor.athena.atdm.action.executor.DataSubmissionService;
import com.drarenor.athena.atdm.action.util.ActionUtils;
import com.drarenor.athena.atdm.action.util.EspParameterConverterUtils;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.ActionExecuteReq;
import com.drarenor.athena.atdm.datasource.domain.ActionParameterMapping;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadata;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.MetadataField;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import com.drarenor.athena.atdm.thememap.CommonMetadataService;
import com.drarenor.athena.atdm.thememap.CommonThemeMapService;
import com.google.common.collect.Maps;
import com.galritor.agile.framework.core.util.reflect.bean.copy.JaBeanCopy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description 执行action
 */
@Service
@Slf4j
public class DataSubmissionServiceImpl implements InitializingBean, DataSubmissionService {
    /**
     * All ActionExecutor beans in the Spring context; read only in afterPropertiesSet to fill the
     * keyed registry below.
     */
    @Autowired
    List<ActionExecutor> actionExecutorList;
    /**
     * Resolves theme-map variables for action parameters of type TM_VARIABLE in
     * handlingSpecialTypes.
     */
    @Autowired
    private CommonThemeMapService commonThemeMapQueryService;

    /**
     * Executor registry keyed by supportKey and matched against ActionUtils.getActionKey of each
     * action; filled in afterPropertiesSet and only read afterwards.
     */
    private HashMap<String, ActionExecutor> actionExecutors = new HashMap<>();

    /**
     * Supplies the localized text that precedes the action key in the unknown-action errors.
     */
    @Autowired
    private MessageUtils messageUtils;

    /**
     * Runs the main action on a bean copy of the request, then the attached actions in list order.
     * Dispatch actions are not run on this path at all, whereas execute runs the first of them at
     * the end. Unlike execute, this method does not set completed on the result.
     */
    @Override
    public ExecuteResult submit(ActionExecuteReq actionExecuteReq) {
        SubmitAction action = actionExecuteReq.getAction();
        SubmitExecuteContext executeContext = actionExecuteReq.getSubmitExecuteContext();
        // Data is read from the original request; executeCore later replaces the data field of the
        // copy with its converted map, not the field of this request.
        Map<String, Object> data = actionExecuteReq.getData();

        LogDto logDto = new LogDto("执行core action开始，actionId：" + action.getActionId(), executeContext.getTenantId() + ";" + executeContext.getBacklogId());
        log.info(logDto.toString());

        //执行代办action [注意：不论成功失败都将返回结果，由上层进行判断]
        ExecuteResult executeResult = executeCoreWapper(JaBeanCopy.cp(actionExecuteReq, ActionExecuteReq.class));

        LogDto logDtoEnd = new LogDto("执行core action结束，actionId：" + action.getActionId(), executeContext.getTenantId() + ";" + executeContext.getBacklogId());
        log.info(logDtoEnd.toString());

        //如果存在附加推送的 action，则依次执行
        if (CollectionUtils.isNotEmpty(action.getAttachActions())) {
            for (SubmitAction attachAction : action.getAttachActions()) {
                // An attached action is skipped when it is a dispatch action or when
                // executeAfterCheckCompleted is exactly TRUE; a null flag counts as false.
                if (!attachAction.isDispatchAction()) {
                    if (Boolean.TRUE.equals(attachAction.getExecuteAfterCheckCompleted())) {
                        continue;
                    }
                    // Set again before every attached action because a nested attached action
                    // leaves its own parent on the shared context.
                    executeContext.setParentAction(action);
                    LogDto logDtoAttach = new LogDto("执行attach action开始，backlogId：" + executeContext.getBacklogId(), executeContext.getTenantId() + ";" + executeContext.getBacklogId());
                    log.info(logDtoAttach.toString());

                    // The main result is passed as the parent result so the attached action can
                    // draw on its request data or its response through dataSource.
                    executeAttachAction(new ActionExecuteReq(executeContext, action, executeResult, attachAction, data, actionExecuteReq.getWorkItemIdToData()));


                    LogDto logDtoAttachEnd = new LogDto("执行attach action结束，backlogId：" + executeContext.getBacklogId(), executeContext.getTenantId() + ";" + executeContext.getBacklogId());
                    log.info(logDtoAttachEnd.toString());
                }
            }
        }
        // A failure that the executor reports inside the result does not stop the attached
        // actions; only an exception does, and it propagates to the caller.
        return executeResult;
    }

    /**
     * Only the registry is checked; no executor is consulted.
     */
    @Override
    public boolean isSupportSubmitAction(SubmitAction action) {
        String actionKey = ActionUtils.getActionKey(action);

        return actionExecutors.containsKey(actionKey);
    }


    /**
     * Asks the matching executor whether it supports merging data; an unregistered key throws a
     * BusinessException with code NUM_500_0024 instead of returning false.
     */
    @Override
    public boolean isSupportSubmitMergeData(SubmitAction action) {
        String actionKey = ActionUtils.getActionKey(action);

        if (actionExecutors.containsKey(actionKey)) {
            return actionExecutors.get(actionKey).supportDataMerge();
        } else {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0024.getErrCode(), this.messageUtils.getMessage("exception.can.not.deal.action") + actionKey);
        }
    }

    /**
     * Runs the main action, then each non-dispatch attached action in list order, then marks the
     * result completed and only then runs the first dispatch action found, so that step sees a
     * completed result.
     */
    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> data) {

        //执行代办action [注意：不论成功失败都将返回结果，由上层进行判断]
        ExecuteResult executeResult = executeCoreWapper(executeContext, null, action, data);

        //如果存在附加推送的 action，则依次执行
        if (CollectionUtils.isNotEmpty(action.getAttachActions())) {
            //如果存在任务引擎，暂时设置该Action变量，等completed状态更新完成之后再执行该Action
            SubmitAction bpmAction = null;
            // Only the first dispatch action is kept; any further dispatch actions are skipped by
            // the loop below and never run here.
            Optional<SubmitAction> optionalAction = action.getAttachActions().stream().filter(attachAction -> attachAction.isDispatchAction()).findFirst();
            if (optionalAction.isPresent()) {
                bpmAction = optionalAction.get();
            }

            for (SubmitAction attachAction : action.getAttachActions()) {

                //此处不执行bpm任务引擎，待completed设置后再执行
                if (attachAction.isDispatchAction()) {
                    continue;
                }

                // Each attached action gets the original data map, not the converted data of the
                // main action; its dataSource decides what it actually uses.
                executeAttachAction(executeContext, action, executeResult, attachAction, data);
            }

            // Because completed is set just above, the check below is true whenever a dispatch
            // action exists.
            executeResult.setCompleted(true);
            if (executeResult.isCompleted() && bpmAction != null) {
                executeAttachAction(executeContext, action, executeResult, bpmAction, data);
            }

        } else {
            // 不存在AttachAction的情况下将代办设置为完成状态
            executeResult.setCompleted(true);
        }

        // Both branches return the same result object, with completed set to true on normal
        // return.
        return executeResult;
    }

    /**
     * Adapts the positional arguments to the request-based executeCore; the request built here is
     * given no API metadata, so executeCore may look it up itself.
     */
    private ExecuteResult executeCore(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult, SubmitAction action, Map<String, Object> data) {
        return executeCore(new ActionExecuteReq(executeContext, parentExecuteResult, action, data));
    }

    /**
     * Converts one data map into executor input in order: ESP parameter conversion when the action
     * has actionParams, reshaping of that result from metadata, TM_VARIABLE values written in,
     * then merging of paras. With null actionParams the input map goes on unchanged except for the
     * paras merge.
     */
    private Map<String, Object> convertedParam(SubmitExecuteContext executeContext, SubmitAction action, ApiMetadata apiMetadata, Map<String, Object> data, Map<String, Object> paras){
        Map<String, Object> convertedData = data;
        if(action.getActionParams()!=null){
            convertedData = EspParameterConverterUtils.convert(data, action.getActionParams(),action);
            if(apiMetadata != null) {
                // The reshaped map replaces the converted one only when it is non-null; null means
                // no data, no ACTIVE_ROW or GET_ACTION_RESPONSE parameter, nothing left after
                // reshaping, or an exception.
                Map<String, Object> dataMap = convertDataToMapByActionMetadata(executeContext, action, convertedData, apiMetadata);
                if (dataMap != null) {
                    convertedData = dataMap;
                }
            }
        }
        //处理特殊变量字段
        this.handlingSpecialTypes(executeContext,action, convertedData);
        // Paras are merged after the variable values have been written into convertedData in
        // place; a null or empty combine result leaves the converted data as it is.
        if(MapUtils.isNotEmpty(paras)) {
            Map<String, Object> comData = EspParameterConverterUtils.combine(convertedData, paras);
            if (MapUtils.isNotEmpty(comData)) {
                convertedData = comData;
            }
        }
        return convertedData;
    }

    /**
     * Main execution path. It rejects unknown action keys with NUM_500_0023, resolves metadata and
     * converts data. It then either returns early for execute-type actions or calls the registered
     * executor.
     */
    private ExecuteResult executeCore(ActionExecuteReq actionExecuteReq) {
        SubmitAction action = actionExecuteReq.getAction();
        Map<String, Object> data = actionExecuteReq.getData();
        SubmitExecuteContext executeContext = actionExecuteReq.getSubmitExecuteContext();
        ApiMetadata apiMetadata = actionExecuteReq.getApiMetadata();
        String actionKey = ActionUtils.getActionKey(action);
        if (!actionExecutors.containsKey(actionKey)) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0023.getErrCode(), this.messageUtils.getMessage("exception.can.not.deal.action") + actionKey);
        }

        // Metadata is fetched only when the request has none, the action has parameters and the
        // executor declares that it uses action metadata. Any lookup failure is swallowed and
        // leaves apiMetadata null, so reshaping is skipped.
        if(null == apiMetadata  && action.getActionParams() != null && actionExecutors.get(actionKey).hasActionMetadata()){
            try {
                apiMetadata = ((CommonMetadataService)SpringUtil.getBean(CommonMetadataService.class)).getMetadata(executeContext.getLocale(), action.getActionId());
            } catch (Exception e){

            }
        }

        //ESP参数转换
        Map<String, Object> convertedData = convertedParam(executeContext,action,apiMetadata,data,action.getParas());


        // Execute-type actions are not sent to any executor: the result is ok with the converted
        // data as request data. Work-item conversion, the supportRetry flag and uuid binding are
        // all skipped.
        if (action.isExecuteAction()) {
            ExecuteResult ok = ExecuteResult.ok();
            ok.setRequestData(convertedData);
            return ok;
        }

        // For batch requests each work item's data is converted separately with the same metadata.
        // Each item uses its own entry in workItemToBpmParas when that map exists, and a missing
        // entry gives null paras, so nothing is merged. Otherwise the action's paras are used.
        Map<Long, Map<String, Object>> workItemIdToData = actionExecuteReq.getWorkItemIdToData();
        if (workItemIdToData != null) {
            // A linked map keeps the work items in the order of the incoming map; the converted
            // map replaces the request's map before the executor runs.
            Map<Long, Map<String, Object>> convertDataMap = Maps.newLinkedHashMapWithExpectedSize(workItemIdToData.size());
            Map<Long,Map<String,Object>> workItemToBpmParas = action.getWorkItemToBpmParas();
            for (Map.Entry<Long,Map<String,Object>> entry : workItemIdToData.entrySet()) {
                Map<String, Object> paras = action.getParas();
                if(workItemToBpmParas!=null){
                    paras = workItemToBpmParas.get(entry.getKey());
                }
                Map<String, Object> map = convertedParam(executeContext, action, apiMetadata, entry.getValue(), paras);
                convertDataMap.put(entry.getKey(),map);
            }
            actionExecuteReq.setWorkItemIdToData(convertDataMap);
        }

        LogDto logDto = new LogDto("执行Executor：" + actionKey + "开始，backlogId：" + executeContext.getBacklogId(), executeContext.getTenantId() + ";" + executeContext.getBacklogId());
        log.info(logDto.toString());
        ActionExecutor actionExecutor = actionExecutors.get(actionKey);
        // Records on the action whether its executor supports retry; this happens before the call,
        // so the flag is set even if the executor throws.
        action.setSupportRetry(actionExecutor.supportRetry());
        // The executor sees the converted data, while the uuid binding below still reads the
        // original data captured at the start.
        actionExecuteReq.setData(convertedData);
        ExecuteResult executeResult = actionExecutor.execute(actionExecuteReq);

        LogDto logDtoEnd = new LogDto("执行Executor：" + actionKey + "结束，backlogId：" + executeContext.getBacklogId(), executeContext.getTenantId() + ";" + executeContext.getBacklogId());
        log.info(logDtoEnd.toString());

        //如果执行结果为空，默认认为成功.
        if (executeResult == null) {
            // A null executor result counts as success.
            executeResult = ExecuteResult.ok();
        }

        // Copies uuids from rows of the submitted data onto the matching rows of the response
        // lists, in place.
        if (MapUtils.isNotEmpty(executeResult.getData())) {
            //查看是否需要数据绑定uuid
            convertDataBindUuid(executeResult.getData(), data);
        }

        // Request data is the top-level converted map, not the per-work-item maps.
        executeResult.setRequestData(convertedData);
        return executeResult;
    }

    /**
     * @descrip 处理逻辑中的数据
     * @param executeContext
     * @param action
     * @param convertedData
     */
    private void handlingSpecialTypes(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> convertedData){
        //主题地图变量类型的
        if (CollectionUtils.isNotEmpty(action.getActionParams())){
            // Each parameter of type TM_VARIABLE is resolved by the theme-map service from its
            // value and the current context, then written under its name, overwriting any
            // converted value with that name; other types are left alone.
            for (ActionParameterMapping actionParam : action.getActionParams()) {
                if("TM_VARIABLE".equals(actionParam.getType())){
                    Object value = commonThemeMapQueryService.queryVariable(actionParam.getValue(), executeContext);
                    convertedData.put(actionParam.getName(), value);
                }
            }
        }
    }

    /**
     * Request-based variant for attached actions. It inherits the business unit and proxy token
     * from the parent, picks the input map by dataSource and runs through executeCoreWapper with
     * the request's work-item map, then recurses.
     */
    @Override
    public void executeAttachAction(ActionExecuteReq actionExecuteReq) {
        SubmitExecuteContext executeContext = actionExecuteReq.getSubmitExecuteContext();
        ExecuteResult parentExecuteResult = actionExecuteReq.getParentExecuteResult();
        Map<String, Object> parentConvertedData = parentExecuteResult.getRequestData();
        Map<String, Object> parentResponseData = parentExecuteResult.getData();
        SubmitAction attachAction = actionExecuteReq.getAction();
        SubmitAction parentAction = actionExecuteReq.getParentAction();
        // The business unit always comes from the parent and overwrites the attached action's own.
        attachAction.setBusinessUnit(parentAction.getBusinessUnit());
        Map<String, Object> submitData = actionExecuteReq.getData();
        // The proxy token is copied only when the parent has a serviceId; the attached action is
        // expected to have a serviceId in that case.
        if (null != parentAction.getServiceId()) {
            attachAction.getServiceId().setProxyToken(parentAction.getServiceId().getProxyToken());
        }
        //根据dataSource从不同的数据源中组装数据
        String dataFrom = "";
        // Without an extend parameter named dataSource, dataFrom stays empty and the default
        // branch uses the submitted data.
        if (attachAction.getExtendParas() != null && attachAction.getExtendParas().containsKey("dataSource")) {
            dataFrom = attachAction.getExtendParas().get("dataSource").toString();
        }
        Map<String, Object> convertedData = null;
        // parent and parentRequest use the parent's converted request; submit and any unknown
        // value use the submitted data. parentAndParentResponse, parentResponse and
        // submitWithParentResponse also add the parent's response entries, whose values overwrite
        // keys of the same name.
        switch (dataFrom) {
            case "parent":
            case "parentRequest":
                convertedData = parentConvertedData;
                break;
            case "submit":
                //继承submit data数据源
                convertedData = submitData;
                break;
            case "parentAndParentResponse":
                // No copy is made: the response entries are written into the parent's request-data
                // map itself, so the parent result's request data changes too.
                convertedData = parentConvertedData;
                //数据也需要额外添加父响应内容
                if (parentResponseData != null) {
                    for (Map.Entry<String, Object> stringListEntry : parentResponseData.entrySet()) {
                        convertedData.put(stringListEntry.getKey(), stringListEntry.getValue());
                    }
                }
                break;
            case "submitWithParentResponse":
            case "parentResponse":
                // The response entries go into the submitted data map itself, the same object that
                // is passed to the nested and sibling attached actions.
                convertedData = submitData;
                //数据也需要额外添加父响应内容
                if (parentResponseData != null) {
                    for (Map.Entry<String, Object> stringListEntry : parentResponseData.entrySet()) {
                        convertedData.put(stringListEntry.getKey(), stringListEntry.getValue());
                    }
                }
                break;
            default:
                //默认为submit
                convertedData = submitData;
                break;
        }
        // The parent action is put on the shared context just before the call; the nested calls
        // below overwrite it with this attached action.
        executeContext.setParentAction(parentAction);
        // Goes through the retry-aware wrapper, so on a retry an attached action that already
        // succeeded is not run again, and its stored result becomes the parent result of its
        // nested actions.
        ExecuteResult attachActionExecuteResult = executeCoreWapper(new ActionExecuteReq(executeContext, parentExecuteResult, attachAction, convertedData, actionExecuteReq.getWorkItemIdToData()));
        // Nested attached actions run depth-first, each with the submitted data rather than this
        // action's input and with this action's result as their parent result. When this action's
        // category is WF or TaskEngine, none of its nested actions run.
        if (CollectionUtils.isNotEmpty(attachAction.getAttachActions())) {
            for (SubmitAction attachAttachAction : attachAction.getAttachActions()) {
                //如果attach有action，递归去执行，但是不能用赋值的data参数，应该重新传递submitData，否则更深层会继承父属性
                if (!"WF".equals(attachAction.getCategory()) && !"TaskEngine".equals(attachAction.getCategory())) {
                    this.executeAttachAction(new ActionExecuteReq(executeContext, attachAction, attachActionExecuteResult, attachAttachAction, submitData, actionExecuteReq.getWorkItemIdToData()));
                }
            }
        }

    }

    /**
     * Positional variant, used by execute, with the same dataSource rules and recursion but no
     * work-item map.
     */
    @Override
    public void executeAttachAction(SubmitExecuteContext executeContext, SubmitAction parentAction, ExecuteResult parentExecuteResult, SubmitAction attachAction, Map<String, Object> submitData) {
        Map<String, Object> parentConvertedData = parentExecuteResult.getRequestData();
        Map<String, Object> parentResponseData = parentExecuteResult.getData();
        attachAction.setBusinessUnit(parentAction.getBusinessUnit());
        if (null != parentAction.getServiceId()) {
            attachAction.getServiceId().setProxyToken(parentAction.getServiceId().getProxyToken());
        }
        //根据dataSource从不同的数据源中组装数据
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
                //继承submit data数据源
                convertedData = submitData;
                break;
            case "parentAndParentResponse":
                convertedData = parentConvertedData;
                //数据也需要额外添加父响应内容
                if (parentResponseData != null) {
                    for (Map.Entry<String, Object> stringListEntry : parentResponseData.entrySet()) {
                        convertedData.put(stringListEntry.getKey(), stringListEntry.getValue());
                    }
                }
                break;
            case "submitWithParentResponse":
            case "parentResponse":
                convertedData = submitData;
                //数据也需要额外添加父响应内容
                if (parentResponseData != null) {
                    for (Map.Entry<String, Object> stringListEntry : parentResponseData.entrySet()) {
                        convertedData.put(stringListEntry.getKey(), stringListEntry.getValue());
                    }
                }
                break;
            default:
                //默认为submit
                convertedData = submitData;
                break;
        }
        executeContext.setParentAction(parentAction);
        // Uses the positional wrapper, which takes no work-item map.
        ExecuteResult attachActionExecuteResult = executeCoreWapper(executeContext, parentExecuteResult, attachAction, convertedData);
        if (CollectionUtils.isNotEmpty(attachAction.getAttachActions())) {
            for (SubmitAction attachAttachAction : attachAction.getAttachActions()) {
                //如果attach有action，递归去执行，但是不能用赋值的data参数，应该重新传递submitData，否则更深层会继承父属性
                if (!"WF".equals(attachAction.getCategory()) && !"TaskEngine".equals(attachAction.getCategory())) {
                    // The recursion passes submitData, so the default input does not depend on
                    // depth.
                    this.executeAttachAction(executeContext, attachAction, attachActionExecuteResult, attachAttachAction, submitData);
                }
            }
        }

    }

    /**
     * Spring calls this after injection. When several executors share a supportKey, the one later
     * in the injected list wins because put replaces the earlier entry.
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
     * Reshapes data to the request format the API declares, returning null in each case where
     * nothing is done so the caller keeps its map. It also copies the invoke type onto the action
     * when the action has none, even if null is returned afterwards for empty data.
     */
    private Map<String, Object> convertDataToMapByActionMetadata(ApiMetadata apiMetadata, SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> data) {
        Map<String, Object> dataMap = null;
        try {
            if (apiMetadata == null) {
                return null;
            }
            List<MetadataField> requestFields = new ArrayList<>();
            if (apiMetadata.getRequestFields() != null) {
                requestFields = apiMetadata.getRequestFields();
            }

            //补充invoketype
            if (StringUtils.isNotEmpty(apiMetadata.getInvokeType()) && StringUtils.isEmpty(action.getInvokeType())) {
                action.setInvokeType(apiMetadata.getInvokeType());
            }
            if (data == null || data.size() == 0) {
                return null;
            }
            // Only the first parameter of type ACTIVE_ROW or GET_ACTION_RESPONSE decides the
            // shape; a dotted name such as rows.item is cut to rows before the field lookup.
            List<String> typeList = Arrays.asList("ACTIVE_ROW", "GET_ACTION_RESPONSE");
            if (CollectionUtils.isNotEmpty(action.getActionParams())) {
                List<String> actionParaNames = action.getActionParams().stream().filter(para -> typeList.contains(para.getType())).map(item -> item.getName()).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(actionParaNames) || actionParaNames.size() == 0) {
                    return null;
                }
                String conNames = actionParaNames.get(0);
                if (actionParaNames.get(0).contains(".")) {
                    conNames = actionParaNames.get(0).split("\\.")[0];
                }
                //如果请求参数是数组就转数组，不是数组转json
                if (!requestIsArray(requestFields, conNames)) {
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
                } else {
                    //请求参数为数据对象数组类型
                    Map<String, Object> dataNew = new HashMap<>();
                    // Array field: each Map value is wrapped in a one-element list, so
                    // {"row":{"a":1}} becomes {"row":[{"a":1}]}. Non-Map values are dropped, and
                    // if nothing remains null is returned.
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

            }

        } catch (Exception e) {

            // Any exception during reshaping, JSON failures included, gives null, so the caller
            // keeps the ESP-converted data.
            return null;
        }
        // Reached when the action has no parameters at all.
        return null;

    }

    /**
     * convertDataToMapByActionMetadata
     * @param executeContext
     * @param action
     * @param data
     * @param apiMetadata
     * @return
     */
    private Map<String, Object> convertDataToMapByActionMetadata(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> data, ApiMetadata apiMetadata) {
        // Looks up metadata by locale and action id only when none was given, then delegates;
        // failures in the lookup or the conversion both yield null.
        try {
            if (apiMetadata == null) {
                apiMetadata = ((CommonMetadataService)SpringUtil.getBean(CommonMetadataService.class)).getMetadata(executeContext.getLocale(), action.getActionId());
            }
            return convertDataToMapByActionMetadata(apiMetadata, executeContext, action, data);
        } catch (Exception e) {

            return null;
        }

    }

    /**
     * Returns the array flag of the first request field with this name whose data type is object,
     * with null counting as false. Same-named fields of other types are passed over. When no such
     * field exists, including when there are no fields, the parameter counts as an array.
     */
    private boolean requestIsArray(List<MetadataField> requestFields, String conNames) {
        if (CollectionUtils.isNotEmpty(requestFields)) {
            for (MetadataField metadataField : requestFields) {
                if (conNames.equals(metadataField.getName())) {
                    if ("object".equals(metadataField.getDataType())) {
                        if (BooleanUtils.isTrue(metadataField.getArray())) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * @param convertedData data下可能会有用户为绑定uuid的list对象
     * @param data
     * @description 数据绑定uuid
     */
    private static void convertDataBindUuid(Map<String, Object> convertedData, Map<String, Object> data) {
        // Nothing is done when the response or the submitted data is empty.
        if (MapUtils.isEmpty(convertedData)) {
            return;
        }

        if (MapUtils.isEmpty(data)) {
            return;
        }

        // Any failure, such as a list row that is not a Map, is swallowed and leaves the rows
        // bound so far as they are.
        try {
            // uuids are collected from every list-valued entry of the submitted data, in that
            // map's iteration order, skipping rows that have no uuid key.
            List uuidList = new ArrayList<>();
            //首先收集data里边的uuid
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

            // Each response list is bound to the collected uuids by position. For example,
            // submitted rows with uuids u1 and u2 and a response list [{x:1},{x:2,uuid:k}] give
            // [{x:1,uuid:u1},{x:2,uuid:k}].
            for (Map.Entry<String, Object> dataEntry : convertedData.entrySet()) {
                Object convertedDataObj = dataEntry.getValue();
                if (convertedDataObj instanceof List) {
                    List convertedDataObjList = (List) convertedDataObj;
                    // A size mismatch stops the whole binding, later response lists included,
                    // because rows cannot be paired by index.
                    if (convertedDataObjList.size() != uuidList.size())
                        return;

                    int uuid = 0;
                    for (Object rowData : convertedDataObjList) {
                        Map rowDataMap = (Map) rowData;
                        //如果data内存在uuid字段不进行绑定
                        if (!rowDataMap.containsKey("uuid")) {
                            //绑定主动态条件数据的对应的uuid
                            rowDataMap.put("uuid", uuidList.get(uuid));
                        }

                        // The index advances even for rows that keep their own uuid, so the
                        // pairing by position holds.
                        uuid++;
                    }
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Retry-aware wrapper around executeCore. On a retry, an action whose stored result has
     * executeState TRUE gets that result back without running again; otherwise the new result is
     * stored on the action. executed is set in finally, so it is also true after the early return
     * and after executeCore throws, in which case no result is stored.
     */
    @Override
    public ExecuteResult executeCoreWapper(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult, SubmitAction action, Map<String, Object> data) {

        ExecuteResult executeResult = null;

        try {
            //如果是重试且之前已执行成功，直接返回之前结果，否则仍需要执行
            if (Boolean.TRUE.equals(executeContext.getIsRetry()) &&
                    Objects.nonNull(action.getExecuteResult()) && Boolean.TRUE.equals(action.getExecuteResult().getExecuteState())) {
                return action.getExecuteResult();
            }

            executeResult = executeCore(executeContext, parentExecuteResult, action, data);

            action.setExecuteResult(executeResult);

            return executeResult;
        } finally {
            action.setExecuted(true);
        }

    }


    /**
     * Same retry rule for the request-based path; the action read from the request is the one that
     * receives the stored result and the executed flag.
     */
    @Override
    public ExecuteResult executeCoreWapper(ActionExecuteReq actionExecuteReq) {

        SubmitExecuteContext executeContext = actionExecuteReq.getSubmitExecuteContext();
        SubmitAction action = actionExecuteReq.getAction();
        ExecuteResult executeResult = null;

        try {
            //如果是重试且之前已执行成功，直接返回之前结果，否则仍需要执行
            if (Boolean.TRUE.equals(executeContext.getIsRetry()) &&
                    Objects.nonNull(action.getExecuteResult()) && Boolean.TRUE.equals(action.getExecuteResult().getExecuteState())) {
                return action.getExecuteResult();
            }

            executeResult = executeCore(actionExecuteReq);

            action.setExecuteResult(executeResult);

            return executeResult;
        } finally {
            action.setExecuted(true);
        }

    }

}
