/*
 * Runs whichever template the request's task list names, inside a Cadence workflow. execute saves
 * the workflow model and logs the start, then looks up the template from templateProvider and runs
 * its process. It packs the output with the workflow and run ids, posts it to a waiting invoker's
 * queue if one is named, logs completion, and finally moves the output into the large-object
 * cache. callback passes a result into the named template's callbackMap so that template can find
 * it by request id.
 */
package com.drarenor.athena.sccommon.template;

import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.athena.sccommon.cache.ILargeObjectCacheService;
import com.drarenor.athena.sccommon.cache.IWorkflowCacheService;
import com.drarenor.athena.sccommon.client.CustomHttpClient;
import com.drarenor.athena.sccommon.constant.ConfigConstant;
import com.drarenor.athena.sccommon.constant.InstanceStatusEnum;
import com.drarenor.athena.sccommon.service.history.IHistoryService;
import com.drarenor.athena.sccommon.util.JsonUtil;
import com.drarenor.athena.sccommon.util.SCContextUtil;
import com.uber.cadence.workflow.Workflow;
import com.uber.cadence.workflow.WorkflowInfo;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpMethod;

public class SCGenericTemplate implements ISCGenericTemplate {

    protected ISCTemplateProvider templateProvider;
    protected IExceptionHandler exceptionHandler;
    protected IHistoryService historyService;

    public SCGenericTemplate() {
        templateProvider = SCContextUtil.getBean("templateProvider", ISCTemplateProvider.class);
        exceptionHandler = SCContextUtil.getBean("exceptionHandler", IExceptionHandler.class);
        historyService = SCContextUtil.getBean("historyService", IHistoryService.class);
    }

    @Override
    public Object execute(Map<String, Object> param) {
        Map<String, Object> result = null;
        // The start log is nested under the model check, so a call without scWorkflowModelContext
        // writes no WorkflowExecutionStarted entry, even when scLog is present.
        Map<String, Object> workflowModel = (Map<String, Object>) param.get("scWorkflowModelContext");
        if (workflowModel != null) {
            this.saveWorkflowModel(workflowModel);
            if (param.containsKey("scLog")) {
                historyService.log(param, "WES", "WorkflowExecutionStarted", "Workflow execution start", LocalDateTime.now(), null, MapUtils.getMap(workflowModel, "requestParams"));
            }
        }
        if (param.containsKey("scTaskList")) {
            if (param.get("scTaskList") != null) {
                String scTaskList = (String) param.get("scTaskList");
                // The task list selects the template; the other two arguments are the same on
                // every call.
                AbstractSCTemplate template = this.templateProvider.getTemplate(scTaskList,
                        "scGlobalTenant$dapGeneric$0", false);

                String queueName = MapUtils.getString(param, "sc_async_callback_queue");
                try {
                    // process is protected but reachable from this package, and calling it
                    // directly means the template's own execute, with its task-list and model
                    // handling, does not run here.
                    result = getTemplateResult(template.process(param));
                } catch (Exception exception) {
                    // The exception handler runs only when an invoker is waiting on a queue. In
                    // either case the exception is rethrown out of execute, so no completion log
                    // or storeData follows.
                    if (StringUtils.isNotBlank(queueName)) {
                        exceptionHandler.handle(exception, param);
                    }
                    throw exception;
                }

                if (param.containsKey("returnHeaders")) {
                    result.put("returnHeaders", param.get("returnHeaders"));
                }

                if (StringUtils.isNotBlank(queueName)) {
                    // The invoker is posted the result before storeData rewrites output, so it
                    // receives the output as process returned it.
                    postResultToInvoker(queueName, param, result);
                }
            }
        }
        // When scTaskList is absent or null, result is still null here, so the completion entry
        // logs null and execute returns null.
        if (param.containsKey("scLog")) {
            historyService.log(param, "WEC", "WorkflowExecutionCompleted", "Workflow execution completed", LocalDateTime.now(), null,result);
        }

        // This runs last so that the posting and the completion log both happen before output is
        // swapped for its stored form.
        result = storeData(result);
        return result;
    }

    @Override
    public void callback(Map<String, Object> result) {
        if (result.containsKey("scTaskList")) {
            if (result.get("scTaskList") != null) {
                String scTaskList = (String) result.get("scTaskList");
                // An absent, null or blank task list drops the result without any error.
                if (!scTaskList.trim().isEmpty()) {
                    AbstractSCTemplate template = this.templateProvider.getTemplate(scTaskList,
                            "scGlobalTenant$dapGeneric$0", false);
                    // This writes into the template's live callbackMap, not a copy; a missing
                    // digi-reqid gives a null key.
                    template.getCallbackMap().put(MapUtils.getString(result, "digi-reqid"), result);
                }
            }
        }
    }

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

        // A String is treated as a cache reference: it is restored and parsed as JSON. For a Map,
        // only String values are restored, and any other value is kept as it is.
        if (data instanceof String) {
            String restoreString = largeObjectCacheService.restore((String) data);
            return JsonUtil.parse(restoreString);
        }

        if (data instanceof Map) {
            Map<String, Object> rawMap = (Map<String, Object>) data;
            // put into a HashMap keeps null values, which Collectors.toMap would reject; a new map
            // is returned.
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

        return data;
    }

    private void postResultToInvoker(String queueName, Map<String, Object> param, Map<String, Object> result) {
        //publish mq to wake up invoker
        CustomHttpClient httpClient = SpringContextUtils.getContext().getBean(CustomHttpClient.class);
        Map<String, Object> httpRequestParams = new HashMap<>(4);
        // Sent as a routing key under an empty exchange name, with the full packed result as the
        // message.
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
        workflowModel.put("wid", workflowInfo.getWorkflowId());
        workflowModel.put("rid", workflowInfo.getRunId());
        workflowModel.put("status", InstanceStatusEnum.OPEN.getValue());
        // The wall clock is read on every pass, replays included, but only the first pass reaches
        // insert.
        LocalDateTime startTime = LocalDateTime.now();
        workflowModel.put("startTime", startTime);
        // A replay saves nothing, as the model was saved when the run first passed here.
        if (!Workflow.isReplaying()) {
            workflowCacheService.insert(workflowModel);
        }
    }

    /**
     * Example: output "abc" becomes whatever store returns for it; output {a: 1, b: "x"} becomes a
     * new map holding convertObjectV2(1) and convertObjectV2("x"); a List or other type stays as
     * is.
     */
    private Map<String, Object> storeData(Map<String, Object> data) {
        // no template ran when scTaskList is absent, so there is nothing to store
        if (data == null) {
            return null;
        }
        Object output = data.get("output");
        // A null output is returned without fetching the cache service.
        if (output == null) {
            return data;
        }
        ILargeObjectCacheService largeObjectCacheService = SCContextUtil.getBean("largeObjectCacheService",
                ILargeObjectCacheService.class);

        if (output instanceof String) {
            String storeString = largeObjectCacheService.store((String) output);
            data.put("output", storeString);
        }

        if (output instanceof Map) {
            Map<String, Object> rawMap = (Map<String, Object>) output;
            // The source map is not changed, only replaced under output in data.
            Map<String, Object> newMap = new HashMap<>(rawMap.size());
            rawMap.forEach((key, value) -> newMap.put(key, largeObjectCacheService.convertObjectV2(value)));

            data.put("output", newMap);
        }

        // The same map that was passed in is returned, with output replaced in place.
        return data;
    }
}
