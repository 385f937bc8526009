package com.drarenor.athena.sccommon.template;

import com.drarenor.app.module.spring.DWModuleSpringUtils;
import com.drarenor.athena.sccommon.cache.ILargeObjectCacheService;
import com.drarenor.athena.sccommon.cache.IWorkflowCacheService;
import com.drarenor.athena.sccommon.client.CustomHttpClient;
import com.drarenor.athena.sccommon.constant.ConfigConstant;
import com.drarenor.athena.sccommon.constant.InstanceStatusEnum;
import com.drarenor.athena.sccommon.pojo.bo.DefaultActivityBO;
import com.drarenor.athena.sccommon.template.service.IForkTaskService;
import com.drarenor.athena.sccommon.util.JsonUtil;
import com.drarenor.athena.sccommon.util.SCContextUtil;
import com.drarenor.athena.sccommon.util.TemplateExecutionCounter;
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

/**
 * Base for Cadence workflow templates; subclasses supply process(), and this class handles task
 * list, model caching, result shape and async reply.
 */
public abstract class AbstractSCTemplate implements ISCTemplate {

    /**
     * Keyed by the "digi-reqid" of each callback signal; a later signal with the same id replaces
     * the earlier result, and a null id is stored under a null key.
     */
    protected final Map<String, Map<String, Object>> callbackMap = new HashMap<>();

    protected final DefaultActivityBO defaultActivity;

    public AbstractSCTemplate(String taskList) {
        this.defaultActivity = new DefaultActivityBO(taskList);
    }

    /**
     * Execute the template with given parameters
     *
     * @param param Map of parameters including header and body
     * @return Execution result
     */
    @Override
    public Object execute(Map<String, Object> param) {
        // 记录模板工作流执行次数（可通过开关控制）
        if (com.drarenor.athena.sccommon.constant.ConfigConstant.TEMPLATE_EXECUTION_COUNTER_ENABLED) {
            // Wrapped in sideEffect so the counter runs once on first execution and its recorded
            // value is reused on replay instead of counting again.
            Workflow.sideEffect(String.class,
                    (Functions.Func & Serializable) () -> TemplateExecutionCounter.recordExecution());
        }
        // A present but non-String value fails the cast; unlike callback, a blank string is still
        // applied here.
        if (param.containsKey("scTaskList") && param.get("scTaskList") != null) {
            String scTaskList = (String) param.get("scTaskList");
            defaultActivity.setTaskList(scTaskList);
        }
        // Saved before process runs, so the cached model is written even if the business logic
        // later throws.
        Map<String, Object> workflowModel = (Map<String, Object>) param.get("scWorkflowModelContext");
        if (workflowModel != null) {
            saveWorkflowModel(workflowModel); // 保存工作流数据
        }
        // 执行业务逻辑处理
        Map<String, Object> result = getTemplateResult(this.process(param));
        // 将headers原样返回
        if (param.containsKey("returnHeaders")) {
            // Stored under the same key even when the value is null, because only key presence is
            // checked.
            result.put("returnHeaders", param.get("returnHeaders"));
        }
        // Blank or absent queue name means the caller is not waiting on a queue, so the result is
        // only returned.
        String queueName = MapUtils.getString(param, "sc_async_callback_queue");
        if (StringUtils.isNotBlank(queueName)) {
            this.postResultToInvoker(queueName, param, result);
        }
        return result;
    }

    /**
     * Signal method for handling callbacks from async activities
     *
     * @param result Result from the activity
     */
    @Override
    public void callback(Map<String, Object> result) {
        // Blank task lists are ignored so a callback cannot clear the routing set by execute or an
        // earlier signal.
        if (result.containsKey("scTaskList") && result.get("scTaskList") != null) {
            String scTaskList = (String) result.get("scTaskList");
            if (!scTaskList.trim().isEmpty()) {
                defaultActivity.setTaskList(scTaskList);
            }
        }
        callbackMap.put(MapUtils.getString(result, "digi-reqid"), result);
    }

    /**
     * The actual business logic implemented by each template
     *
     * @param param Parameters including header and body
     * @return Result of the templates execution
     */
    protected abstract Object process(Map<String, Object> param);

    /**
     * Convert a IForkTaskService to a Promise to be processed async
     *
     * @param forkTaskService The ForkTaskService implementation to execute
     * @return Promise of the fork task execution
     */
    protected Promise<Object> asyncExecute(IForkTaskService forkTaskService) {
        // The intersection cast makes the method reference Serializable, as the Func type the
        // Async API takes.
        return Async.function((Functions.Func & Serializable) forkTaskService::execute);
    }

    /**
     * Sleep function for the operation
     * Helper to convert seconds to Duration for cadence sleep function
     *
     * @param timeSeconds Number of seconds to sleep
     */
    protected void sleep(int timeSeconds) {
        // Uses the workflow clock rather than Thread.sleep so the wait is durable and replays
        // deterministically.
        Workflow.sleep(Duration.ofSeconds(timeSeconds));
    }

    /**
     * Returns the result as a Map containing the execution info and the output from the template
     *
     * @param output Output data from the process method
     * @return Template result map
     */
    protected Map<String, Object> getTemplateResult(Object output) {
        WorkflowInfo workflowInfo = Workflow.getWorkflowInfo();
        // Always holds "wid", "rid" and "output"; execute may add "returnHeaders" as a fourth key.
        Map<String, Object> result = new HashMap<>(4);
        result.put("wid", workflowInfo.getWorkflowId());
        result.put("rid", workflowInfo.getRunId());
        result.put("output", output);
        return result;
    }

    /**
     * restore the data if the data is large
     *
     * @param data data
     * @return result
     */
    protected Object restoreData(Object data) {
        ILargeObjectCacheService largeObjectCacheService = SCContextUtil.getBean("largeObjectCacheService",
                ILargeObjectCacheService.class);
        // A String is treated as a cache reference and replaced by the parsed JSON it restores to.
        if (data instanceof String) {
            String restoreString = largeObjectCacheService.restore((String) data);
            return JsonUtil.parse(restoreString);
        } else if (data instanceof Map) {
            Map<String, Object> rawMap = (Map<String, Object>) data;
            // Only String values in a top-level Map are restored; nested maps and other values,
            // null too, pass through unchanged.
            return rawMap.entrySet().stream().collect(() -> new HashMap<String, Object>(), (map, entry) -> {
                Object value = entry.getValue();
                if (value instanceof String) {
                    map.put(entry.getKey(), JsonUtil.parse(largeObjectCacheService.restore((String) value)));
                    return;
                }
                map.put(entry.getKey(), value);
            }, HashMap::putAll);
        } else {
            return data;
        }
    }

    private void postResultToInvoker(String queueName, Map<String, Object> param, Map<String, Object> result) {
        CustomHttpClient httpClient = (CustomHttpClient) DWModuleSpringUtils.getModuleSpringContext("scworker").getBean(CustomHttpClient.class);
        Map<String, Object> httpRequestParams = new HashMap<>(4);
        // Empty exchange with the queue name as routing key addresses the queue directly.
        httpRequestParams.put("exchange", "");
        httpRequestParams.put("routingKey", queueName);
        httpRequestParams.put("message", result);
        httpClient.invoke(ConfigConstant.POST_SC_WORKER_MQ_URL, HttpMethod.POST, MapUtils.getString(param, "token"), MapUtils.getString(param, "tenantId"), httpRequestParams, null);
    }

    private void saveWorkflowModel(Map<String, Object> workflowModel) {
        IWorkflowCacheService workflowCacheService = SCContextUtil.getBean("workflowCacheService",
                IWorkflowCacheService.class);
        WorkflowInfo workflowInfo = Workflow.getWorkflowInfo();
        workflowModel.put("wid", workflowInfo.getWorkflowId());
        workflowModel.put("rid", workflowInfo.getRunId());
        workflowModel.put("status", InstanceStatusEnum.OPEN.getValue());
        // Wall-clock time taken inside workflow code, so a replay would produce a different value;
        // a replay saves nothing, as the model was saved when the run first passed here.
        workflowModel.put("startTime", LocalDateTime.now());
        if (!Workflow.isReplaying()) {
            workflowCacheService.insert(workflowModel);
        }
    }

    public DefaultActivityBO getDefaultActivityBO() {
        return defaultActivity;
    }

    /**
     * Exposes the callback map so callback results can be handed to this template
     *
     * @return Map of reqID to callback map to propagate data back from the activity
     */
    public Map<String, Map<String, Object>> getCallbackMap() {
        return callbackMap;
    }
}
