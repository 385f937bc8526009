/*
 * Runs one action of an execution graph against a shared ExecuteContext. execute first calls
 * prepare, which skips actions that already succeeded; otherwise it either submits an async task
 * at once or registers the action in the context's action queue under its distinct pull sources.
 * execute then blocks on the context monitor until the action's state becomes success or failure.
 * exec does the work: it maps request parameters, calls the bean named by the action once per
 * parameter set, stores each response in the context, then flattens it, applies dynamic
 * computation and optionally frees upstream data. The context carries the responses, the current
 * action id, the execute status and the monitor used for waiting.
 */
package com.drarenor.athena.executionengine.component.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.component.param.CaseParam;
import com.drarenor.athena.executionengine.component.param.MultiPathParam;
import com.drarenor.athena.executionengine.component.param.ParamBase;
import com.drarenor.athena.executionengine.component.param.PullingParam;
import com.drarenor.athena.executionengine.constant.CommonConstant;
import com.drarenor.athena.executionengine.constant.ResultStatusConstant;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.model.DataDescription;
import com.drarenor.athena.executionengine.model.ServiceResult;
import com.drarenor.athena.executionengine.service.facade.execution.asyc.AsyncTask;
import com.drarenor.athena.executionengine.service.facade.execution.asyc.IAsyncExecutor;
import com.drarenor.athena.executionengine.service.facade.mapping.param.ParamMappingUtils;
import com.drarenor.athena.executionengine.service.facade.schema.dynamic.IDynamicCalculateBuilder;
import com.drarenor.athena.executionengine.service.facade.transform.IAggregator;
import com.drarenor.athena.executionengine.service.facade.transform.IFlattener;
import com.drarenor.athena.executionengine.service.facade.transform.MetaNode;
import com.drarenor.athena.executionengine.service.srp.ITransSrp;
import com.drarenor.athena.executionengine.util.ContextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 动作执行基类
 */
public abstract class ActionBase implements IActionExecutionProcessor {

    /**
     * 动作具体执行逻辑
     *
     * @param context
     * @param stringObjectMap
     * @param actionParam
     * @return
     */
    protected abstract Object actionExecute(final ExecuteContext context, Map<String, Object> stringObjectMap, final ActionParam actionParam);

    /**
     * 动作执行抽象顶层方法
     *
     * @param context
     * @param actionParam
     * @return
     */
    public boolean execute(ExecuteContext context, ActionParam actionParam) {
        /*
         准备动作参数并登记依赖
         */
        this.prepare(context, actionParam);

        /*
         动作同步阻塞，直到异步线程返回唤醒该动作线程
         */
        try {
            // Waits on the shared context monitor until this action reaches a final state; any
            // notify on the same context wakes this thread to re-check the action state.
            synchronized (context) {
                // The state is re-checked after every wakeup, so a notify meant for another action
                // on the same context just sends this thread back to waiting.
                while (actionParam.getActionState() != ResultStatusConstant.EXECUTE_SUCCESS.getCode()
                        && actionParam.getActionState() != ResultStatusConstant.EXECUTED_FAILD.getCode()) {
                    context.wait();
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait with an unchecked exception wrapping the
            // InterruptedException, so execute returns no value in that case.
            throw new RuntimeException(e);
        }

        // Only the success code gives true; the failed code, the other state that ends the loop,
        // gives false.
        return actionParam.getActionState() == ResultStatusConstant.EXECUTE_SUCCESS.getCode();
    }

    /**
     * 前置准备
     *
     * @param context
     * @param actionParam
     */
    public void prepare(ExecuteContext context, ActionParam actionParam) {

        /*
         如果某中间节点已经执行成功，则不配置依赖关系
         */
        if (actionParam.getActionState() == ResultStatusConstant.EXECUTE_SUCCESS.getCode()) {
            // An action that already succeeded is neither queued nor resubmitted, so the wait loop
            // in execute exits at once.
            return;
        }

        /*
         准备当前动作参数
         */
        doPrepare(context, actionParam);

    }

    /**
     * 动作执行拦截器前处理方法
     *
     * @param request
     * @param actionParam
     * @return
     */
    @Override
    public List<Map<String, Object>> postProcessBeforeExecution(List<Map<String, Object>> request, ActionParam actionParam) {

        /*
         如果没有元数据信息直接返回
         */
        if (CollectionUtils.isEmpty(actionParam.getApiMeta()) || CollectionUtils.isEmpty(request)) {
            // A request without API metadata, or an empty one, passes through as the same list.
            return request;
        }

        // Only the first request entry is read; its "data" value is cast to a list of row maps,
        // and any further entries are ignored.
        Map<String, Object> stringObjectMap = request.get(0);
        List<Map<String, Object>> data = (List<Map<String, Object>>) stringObjectMap.get("data");
        IAggregator aggregator = ContextUtils.getBean(IAggregator.class);
        Map<String, MetaNode> nodeMap = aggregator.analyzeAPIMetaData(actionParam.getApiMeta());

        // 获取最大深度
        MetaNode node = nodeMap.values().stream().max(Comparator.comparingInt(MetaNode::getDepth)).get();
        // The metadata node with the greatest depth sets how many levels are aggregated; an empty
        // node map makes the Optional get above throw.
        int maxDepth = node.getDepth();
        if (maxDepth == 1) {
            // Flat metadata returns the inner rows, not the wrapper: a request [{data:[r1,r2]}]
            // yields [r1,r2], so each row becomes one execution's parameter map in exec.
            return data;
        }

        // 执行递归聚合函数
        JSONObject result = new JSONObject();
        // Aggregation runs from depth 1 up to maxDepth and writes its output into result under the
        // "result" key, which is returned below.
        aggregator.processAggregation(result, data, 1, maxDepth, nodeMap);

        return (List<Map<String, Object>>) result.get("result");

    }

    /**
     * 动作执行拦截器后处理方法
     *
     * @param response
     * @param actionParam
     * @return
     */
    @Override
    public Object postProcessAfterExecution(Object response, ActionParam actionParam) {
        /*
         如果没有元数据信息直接返回
         */
        if (CollectionUtils.isEmpty(actionParam.getApiMeta())) {
            return response;
        }

        Map<String, Object> inputMap = new HashMap<>();
        // Wrapping the response under the empty-string key lets flattening start from an empty
        // path prefix.
        inputMap.put(StringUtils.EMPTY, response);
        IFlattener flattener = ContextUtils.getBean(IFlattener.class);
        List<Map<String, Object>> flattenData = flattener.flatten(StringUtils.EMPTY, inputMap);
        Map<String, Object> result = new HashMap<>();
        // The flattened rows are returned as {"data": rows}, the same shape that dynamicCompute
        // later reads.
        result.put("data", flattenData);

        return result;
    }


    /**
     * 动作执行后动态计算
     *
     * @return
     */
    @Override
    public Object dynamicCompute(ExecuteContext context, Object response, ActionParam actionParam) {
        JSONObject metaObj = actionParam.getMetaObj();
        String actionMode = metaObj.getString("actionMode");
        // 只有动态模式需要动态计算
        if (!"dynamic".equals(actionMode)) {
            // Static actions keep their response untouched.
            return response;
        }
        if (response != null && response instanceof Map) {
            Map<String, Object> result = (Map<String, Object>) response;
            // Non-map responses, and maps without "data", are returned unchanged.
            if (!result.containsKey("data")) {
                return response;
            }
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
            DataDescription dataDescription = context.getInputParam().getDataDescription();
            JSONObject dynamicSchema = dataDescription.getDynamicSchema();
            JSONArray recast = new JSONArray();
            // Each dynamic-schema key is mapped to a builder bean name; keys without a bean name,
            // and builders that return an empty schema, add nothing to recast.
            if (MapUtils.isNotEmpty(dynamicSchema)) {
                dynamicSchema.forEach((k,v)->{
                    String beanName = CommonConstant.CALCULATE_BUILDER_MAP.get(k);
                    if (StringUtils.isNotEmpty(beanName)) {
                        JSONObject buildSchema = ContextUtils.getBean(beanName, IDynamicCalculateBuilder.class).build(v, actionParam);
                        if (MapUtils.isNotEmpty(buildSchema)) {
                            recast.add(buildSchema);
                        }
                    }
                });
            }

            // recast is round-tripped through a JSON string to turn it into plain maps for
            // runTrans; runTrans is called even when recast is empty.
            List<Map<String,Object>> listOfMaps = JSON.parseObject(JSON.toJSONString(recast), new TypeReference<List<Map<String, Object>>>(){});
            ServiceResult serviceResult =  ContextUtils.getBean(ITransSrp.class).runTrans(context.getTenantId(), listOfMaps, dataList);
            // Rows are adjusted only when the transform succeeded, returned data and the dynamic
            // schema has a groupBy array.
            if (serviceResult.getSuccess() && serviceResult.getData()!= null && dynamicSchema != null && dynamicSchema.get("groupBy")!= null) {
                List<Map<String, Object>> data = (List<Map<String, Object>>) serviceResult.getData();
                JSONObject aggregation = actionParam.getAggregation();
                JSONArray dimensions = aggregation.getJSONArray("dimensions");
                List<String> dimensionNames = new ArrayList<>();
                for (int i = 0; i <dimensions.size() ; i++) {
                    dimensionNames.add(dimensions.getJSONObject(i).getString("data_name"));
                }
                JSONArray groupArray = dynamicSchema.getJSONArray("groupBy");
                List<String> groupList = new ArrayList<>();
                for (int i = 0; i < groupArray.size(); i++) {
                    String groupField = groupArray.getJSONObject(i).getString("content");
                    groupList.add(groupField);
                }
                // A dimension column not named in groupBy is set to "default": with dimensions
                // [region, city] and groupBy contents [region], every row keeps region and gets
                // city = "default".
                for (Map<String, Object> datum: data) {
                    for (Map.Entry<String, Object> entry : datum.entrySet()) {
                        if (!groupList.contains(entry.getKey()) && dimensionNames.contains(entry.getKey())) {
                            datum.put(entry.getKey(), "default");
                        }
                    }
                }
            }

            // The transform output replaces "data" only when runTrans succeeded.
            if (serviceResult.getSuccess()) {
                result.put("data", serviceResult.getData());
            }

            // The same response map is returned, with "data" replaced in place.
            return result;
        }
        return response;
    }

    /**
     * 动作具体执行逻辑
     *
     * @param context
     * @param actionParam
     * @return
     */
    public boolean exec(ExecuteContext context, ActionParam actionParam) {
        String actionId = actionParam.getActionId();
        boolean isForeach = actionParam.isForeach();
        ParamMappingUtils paramMappingUtils = new ParamMappingUtils(context, actionId);
        List<Object> apiData = new ArrayList<>();
        // 将当前动作的参数 进行参数映射替换,保存到apidata
        ServiceResult serviceResult = paramMappingUtils.mappingReqParam(apiData, actionParam.getRequestParams());
        if(!serviceResult.getSuccess()) {
            return false;
        }
        // Each merged map is one parameter set, and the action runs once for each.
        List<Map<String, Object>> apiParams = paramMappingUtils.mergeApiData(apiData);

        // 如果异常参数映射 生成多个参数，但是需求 非foreach 直接返回失败
        if (apiParams.size() > 1 && !isForeach) {
            // Several parameter sets are accepted only for foreach actions.
            return false;
        }

        // 拦截器前置处理入口
        apiParams = postProcessBeforeExecution(apiParams, actionParam);

        // foreachRes turns false after the first iteration whose context status is false, but the
        // remaining parameter sets still run.
        boolean foreachRes = true;
        // 批量生成的参数执行
        for (Map<String, Object> apiParam : apiParams) {
            // The current action id is set before each call so that context lookups during
            // actionExecute refer to this action.
            context.setCurrentActionId(actionId);
            // actionExecute runs on the bean named by the action name, which need not be this
            // instance.
            Object resp = ContextUtils.getBean(actionParam.getActionName(), ActionBase.class).actionExecute(context, apiParam, actionParam);
            // Each response is stored under actionId; the foreach flag and action type are passed
            // on, and addActionResponse decides how repeated responses combine.
            context.addActionResponse(actionId, resp, isForeach, actionParam.getActionType());
            // 需求:单独标记 foreach 中实际有一条是失败了
            if (foreachRes && !context.isExecuteStatus()) {
                foreachRes = false;
            }
        }

        // 执行一次
        if (apiParams.size() == 0) {
            // With no parameter sets the action still runs once, with an empty parameter map.
            context.setCurrentActionId(actionId);
            Object resp = ContextUtils.getBean(actionParam.getActionName(), ActionBase.class).actionExecute(context, new HashMap<>(), actionParam);
            context.addActionResponse(actionId, resp, isForeach, actionParam.getActionType());
            // 需求:单独标记 foreach 中实际有一条是失败了
            if (foreachRes && !context.isExecuteStatus()) {
                foreachRes = false;
            }
        }
        // 拦截器后处理
        Object res = postProcessAfterExecution(context.getActionResponse(actionId), actionParam);
        // 动作执行后动态计算
        Object dynamicComputeRes = dynamicCompute(context, res, actionParam);
        if (dynamicComputeRes != null) {
            // A null result from dynamicCompute leaves the stored response in place; any other
            // result replaces it.
            context.getActionResponse().put(actionId, dynamicComputeRes);
        }

        if (context.isRelease()) {
            // Upstream data is freed only when the context is flagged for release.
            releaseMemory(context, actionParam);
        }

        // The result reflects only the execute status seen in the loops, not the post-processing
        // or dynamic computation.
        return foreachRes;
    }

    /**
     * 释放内存
     *
     * @param context
     * @param actionParam
     */
    private void releaseMemory(ExecuteContext context, ActionParam actionParam) {
        List<ParamBase> params = actionParam.getParams();
        // For every pull parameter, the source's response, its read context and this action's
        // mapping for that source are all dropped.
        params.forEach(param -> {
            if (param instanceof PullingParam) {
                PullingParam pullingParam = (PullingParam) param;
                context.getActionResponse().remove(pullingParam.getSource());
                context.getParamGetDataHandler().removeReadContext(pullingParam.getSource());
                context.getDataMappingManager().release(actionParam.getActionId(), pullingParam.getSource());
            }
        });
    }

    /**
     * 动作调度前准备
     *
     * @param context
     * @param actionParam
     */
    private void doPrepare(ExecuteContext context, ActionParam actionParam) {
        Set<String> sourceSet = new HashSet<>();

        // sourceSet.add returns false for a repeated source, so only the first PullingParam per
        // source is kept: pulls from A, A, B give finalParams [A, B] and sourceSet {A, B}.
        List<PullingParam> finalParams = actionParam.getParams().stream().filter(paraObj1 -> paraObj1 instanceof PullingParam).map(pullingParam -> (PullingParam) pullingParam).filter(pullingParam -> sourceSet.add(pullingParam.getSource())).collect(Collectors.toList());

        // 已经存在数据 事前过滤
        long count = finalParams.stream().filter(pullingParam -> context.getActionResponse().containsKey(pullingParam.getSource())).count();

        // 异常过滤
        long failedCnt = sourceSet.stream().filter(k -> context.getActionParam(k).getActionState() == ResultStatusConstant.EXECUTED_FAILD.getCode()).count();

        // When every source already has a response, including when there are no pull parameters (0
        // == 0), the task is submitted at once; this check comes before the failure check.
        if (finalParams.size() == count) {
            ContextUtils.getBean(IAsyncExecutor.class).addTask(new AsyncTask(context, actionParam));
            return;
        }

        if (failedCnt > 0) {
            // With any failed source, the action is submitted through the constructor taking false
            // instead of waiting on its sources.
            ContextUtils.getBean(IAsyncExecutor.class).addTask(new AsyncTask(context, actionParam, false));
            return;
        }

        // Otherwise the action is registered in the queue as depending on all its distinct
        // sources.
        context.getActionQueue().addNode(actionParam.getActionId(), sourceSet);

        for (ParamBase paraObj : finalParams) {
            // Each kept pull parameter is evaluated; the boolean it returns is not used here.
            paraObj.parEvalAndExclude(context);
        }
    }

    /**
     * 特殊参数处理
     *
     * @param context
     * @param actionParam
     */
    private boolean specialParamHandle(ExecuteContext context, ActionParam actionParam) {

        // Only CaseParam and MultiPathParam entries are evaluated; with none, the result is true.
        List<ParamBase> specialParams = actionParam.getParams().stream().filter(paraObj1 -> paraObj1 instanceof CaseParam || paraObj1 instanceof MultiPathParam).collect(Collectors.toList());

        if (CollectionUtils.isEmpty(specialParams)) {
            return true;
        }

        for (ParamBase paraObj : specialParams) {
            // Evaluation runs in list order and stops at the first false, so later special
            // parameters are not evaluated.
            boolean parVal = paraObj.parEvalAndExclude(context);
            if (!parVal) {
                return false;
            }
        }

        return true;
    }
}
