/*
 * Base for templates that run inside a Cadence workflow, where a subclass supplies process.
 * execute applies an optional task-list override and saves the workflow model. It then packs the
 * process output with the workflow and run ids and, when a callback queue is named, posts that
 * packed result over HTTP so a waiting invoker is woken. callback stores incoming results by
 * request id in callbackMap, which subclasses read directly or through getCallbackMap.
 */
package com.drarenor.athena.sccommon.template;

import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.athena.sccommon.cache.ILargeObjectCacheService;
import com.drarenor.athena.sccommon.cache.IWorkflowCacheService;
import com.drarenor.athena.sccommon.client.CustomHttpClient;
import com.drarenor.athena.sccommon.constant.ConfigConstant;
import com.drarenor.athena.sccommon.constant.InstanceStatusEnum;
import com.drarenor.athena.sccommon.pojo.bo.DefaultActivityBO;
import com.drarenor.athena.sccommon.service.history.IHistoryService;
import com.drarenor.athena.sccommon.template.service.IForkTaskService;
import com.drarenor.athena.sccommon.util.JsonUtil;
import com.drarenor.athena.sccommon.util.SCContextUtil;
import com.uber.cadence.workflow.Async;
import com.uber.cadence.workflow.Functions;
import com.uber.cadence.workflow.Promise;
import com.uber.cadence.workflow.Workflow;
import com.uber.cadence.workflow.WorkflowInfo;

import java.io.Serializable;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpMethod;

public abstract class AbstractSCTemplate implements ISCTemplate {

    //Map<String,Map<String,Object>> callbackMap -> Map<RequestId, Map<key,value>>
    protected final Map<String, Map<String, Object>> callbackMap = new HashMap<>();
    /**
     * The reference is final but the contents are not: execute and callback change its task list
     * in place, so getDefaultActivityBO returns the updated task list afterwards.
     */
    protected final DefaultActivityBO defaultActivity;
    protected IHistoryService historyService;

    public AbstractSCTemplate(String taskList) {
        this.defaultActivity = new DefaultActivityBO(taskList);
        this.historyService = SCContextUtil.getBean("historyService", IHistoryService.class);
    }

    @Override
    public Object execute(Map<String, Object> param) {
        // Any non-null value replaces the task list, even a blank one, whereas callback ignores
        // blank values; a non-String value fails the cast with ClassCastException.
        if (param.containsKey("scTaskList")) {
            if (param.get("scTaskList") != null) {
                String scTaskList = (String) param.get("scTaskList");
                this.defaultActivity.setTaskList(scTaskList);
            }
        }

        // saveWorkflowModel changes this map in place, so the caller's param also sees the added
        // wid, rid, status and startTime.
        Map<String, Object> workflowModel = (Map<String, Object>) param.get("scWorkflowModelContext");
        if (workflowModel != null) {
            this.saveWorkflowModel(workflowModel);
        }

        // getTemplateResult returns a new mutable map, which is why returnHeaders can be added to
        // it afterwards.
        Map<String, Object> result = getTemplateResult(this.process(param));
        if (param.containsKey("returnHeaders")) {
            result.put("returnHeaders", param.get("returnHeaders"));
        }

        // Posting waits until the result is complete, returnHeaders included; a missing or blank
        // queue name skips it.
        String queueName = MapUtils.getString(param, "sc_async_callback_queue");
        if (StringUtils.isNotBlank(queueName)) {
            postResultToInvoker(queueName, param, result);
        }
        return result;
    }

    @Override
    public void callback(Map<String, Object> result) {
        if (result.containsKey("scTaskList")) {
            if (result.get("scTaskList") != null) {
                String scTaskList = (String) result.get("scTaskList");

                if (!scTaskList.trim().isEmpty()) {
                    this.defaultActivity.setTaskList(scTaskList);
                }
            }
        }
        this.callbackMap.put(MapUtils.getString(result, "digi-reqid"), result);
    }

    protected abstract Object process(Map<String, Object> param);

    protected Promise<Object> asyncExecute(IForkTaskService forkTaskService) {
        // The intersection cast makes the method reference Serializable as well as a Func;
        // Async.function runs it asynchronously, and the Promise yields its result.
        return Async.function((Functions.Func & Serializable) forkTaskService::execute);
    }

    protected void sleep(int timeSeconds) {
        // Workflow.sleep is a durable workflow timer rather than Thread.sleep, so it behaves the
        // same when the workflow is replayed.
        Workflow.sleep(Duration.ofSeconds(timeSeconds));
    }

    /**
     * 打包回傳結果，將workflow id和output回傳
     */
    protected Map<String, Object> getTemplateResult(Object obj) {
        WorkflowInfo workflowInfo = Workflow.getWorkflowInfo();
        Map<String, Object> result = new HashMap<>(4);
        result.put("wid", workflowInfo.getWorkflowId());
        result.put("rid", workflowInfo.getRunId());
        result.put("output", obj);
        return result;
    }

    protected Object restoreData(Object data) {
        ILargeObjectCacheService largeObjectCacheService = SCContextUtil.getBean("largeObjectCacheService",
                ILargeObjectCacheService.class);

        if (data instanceof String) {
            // A String is treated as a cache reference: the stored text is fetched and then parsed
            // as JSON.
            String restoreString = largeObjectCacheService.restore((String) data);
            return JsonUtil.parse(restoreString);
        }

        // For a Map, only the String values are restored. Other values, null too, pass through
        // unchanged.
        if (data instanceof Map) {
            Map<String, Object> rawMap = (Map<String, Object>) data;
            // Collecting with put into a HashMap keeps null values, where Collectors.toMap would
            // throw on them; the input map is left untouched.
            return rawMap.entrySet().stream()
                    .collect(HashMap<String, Object>::new, (map, entry) -> {
                        Object value = entry.getValue();
                        if (value instanceof String) {
                            map.put(entry.getKey(), JsonUtil.parse(largeObjectCacheService.restore((String) value)));
                            return;
                        }

                        map.put(entry.getKey(), value);
                    }, HashMap::putAll);
        }

        // Any other type, lists included, is returned as given.
        return data;
    }

    /**
     * invoker call restful 同步等待時，使用mq 喚醒同步等待中的invoker
     */
    private void postResultToInvoker(String queueName, Map<String, Object> param, Map<String, Object> result) {
        //publish mq to wake up invoker
        CustomHttpClient httpClient = SpringContextUtils.getContext().getBean(CustomHttpClient.class);
        // The queue name is sent as the routing key with an empty exchange name, and the whole
        // packed result, not just output, becomes the message body.
        Map<String, Object> httpRequestParams = new HashMap<>(4);
        httpRequestParams.put("exchange","");
        httpRequestParams.put("routingKey",queueName);
        //實際內容
        httpRequestParams.put("message", result);
        //呼叫sc worker post mq http端
        httpClient.invoke(ConfigConstant.POST_SC_WORKER_MQ_URL, HttpMethod.POST, MapUtils.getString(param, "token"), MapUtils.getString(param, "tenantId"), httpRequestParams, null);
    }

    private void saveWorkflowModel(Map<String, Object> workflowModel) {
        IWorkflowCacheService workflowCacheService = SCContextUtil.getBean("workflowCacheService", IWorkflowCacheService.class);
        WorkflowInfo workflowInfo = Workflow.getWorkflowInfo();
        // Any wid, rid, status or startTime already in the model is overwritten.
        workflowModel.put("wid", workflowInfo.getWorkflowId());
        workflowModel.put("rid", workflowInfo.getRunId());
        workflowModel.put("status", InstanceStatusEnum.OPEN.getValue());
        // The wall-clock start time is not replay-deterministic; it is taken when this code runs.
        // A replay saves nothing, as the model was saved when the run first passed here.
        LocalDateTime startTime = LocalDateTime.now();
        workflowModel.put("startTime", startTime);
        if (!Workflow.isReplaying()) {
            workflowCacheService.insert(workflowModel);
        }
    }

    public DefaultActivityBO getDefaultActivityBO() {
        return this.defaultActivity;
    }

    public Map<String, Map<String, Object>> getCallbackMap() {
        return callbackMap;
    }
}
