/*
 * Runs as a generic workflow entry point that hands the work to an AbstractSCTemplate looked up by
 * the task list in the request. execute optionally counts the run, saves the workflow model, calls
 * the template's process method, wraps its output with the workflow and run ids, and posts that
 * result to a callback queue when one is named. callback routes signal payloads into the callback
 * map of the template that the provider returns for the signal's task list. Both methods use the
 * provider and the exception handler, which are fetched once when the object is constructed.
 */
package com.drarenor.athena.sccommon.template;

import com.drarenor.app.module.spring.DWModuleSpringUtils;
import com.drarenor.athena.sccommon.cache.ILargeObjectCacheService;
import com.drarenor.athena.sccommon.cache.IWorkflowCacheService;
import com.drarenor.athena.sccommon.client.CustomHttpClient;
import com.drarenor.athena.sccommon.constant.ConfigConstant;
import com.drarenor.athena.sccommon.constant.InstanceStatusEnum;
import com.drarenor.athena.sccommon.util.JsonUtil;
import com.drarenor.athena.sccommon.util.SCContextUtil;
import com.drarenor.athena.sccommon.util.TemplateExecutionCounter;
import com.uber.cadence.workflow.Functions;
import com.uber.cadence.workflow.Workflow;
import com.uber.cadence.workflow.WorkflowInfo;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpMethod;

public class SCGenericTemplate implements ISCGenericTemplate {

    /**
     * Resolved from the Spring context during construction, so the bean must exist before the
     * workflow object is created.
     */
    protected ISCTemplateProvider templateProvider = SCContextUtil.getBean("templateProvider", ISCTemplateProvider.class);

    protected IExceptionHandler exceptionHandler = SCContextUtil.getBean("exceptionHandler", IExceptionHandler.class);

    @Override
    public Object execute(Map<String, Object> param) {
        // 记录模板工作流执行次数（可通过开关控制）
        if (com.drarenor.athena.sccommon.constant.ConfigConstant.TEMPLATE_EXECUTION_COUNTER_ENABLED) {
            // sideEffect records the function's result in workflow history, so on replay the
            // stored value is returned and the counter is not run again.
            Workflow.sideEffect(String.class,
                    (Functions.Func & Serializable) () -> TemplateExecutionCounter.recordExecution());
        }
        // Stays null when scTaskList is absent or null, so execute then returns null, although the
        // workflow model may already have been saved.
        Map<String, Object> result = null;
        Map<String, Object> workflowModel = (Map<String, Object>) param.get("scWorkflowModelContext");
        if (workflowModel != null) {
            // The model map is changed in place with wid, rid, status and startTime, so process
            // later sees those keys inside param.
            saveWorkflowModel(workflowModel); // 保存工作流数据
        }
        if (param.containsKey("scTaskList") && param.get("scTaskList") != null) {
            String scTaskList = (String) param.get("scTaskList");
            // Called with createIfNew set to false; any template created or reused is decided by
            // the provider.
            AbstractSCTemplate template = this.templateProvider.getTemplate(scTaskList, "scGlobalTenant$dapGeneric$0", false);
            String queueName = MapUtils.getString(param, "sc_async_callback_queue");
            try {
                // 执行业务逻辑处理
                result = getTemplateResult(template.process(param));
            } catch (Exception ex) {
                // The handler runs only for callers that named a callback queue; its returned map
                // is discarded.
                if (StringUtils.isNotBlank(queueName)) {
                    this.exceptionHandler.handle(ex, param);
                }
                // Rethrown in every case, so the workflow still fails, and neither returnHeaders
                // nor the queue post happens.
                throw ex;
            }
            // 将headers原样返回
            if (param.containsKey("returnHeaders")) {
                // result is never null here, because getTemplateResult always builds a new map.
                result.put("returnHeaders", param.get("returnHeaders"));
            }
            if (StringUtils.isNotBlank(queueName)) {
                // Posted after returnHeaders is added, so the queued message carries the echoed
                // headers too.
                this.postResultToInvoker(queueName, param, result);
            }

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
        if (result.containsKey("scTaskList") && result.get("scTaskList") != null) {
            String scTaskList = (String) result.get("scTaskList");
            // Blank or missing task lists drop the signal without looking up any template.
            if (!scTaskList.trim().isEmpty()) {
                AbstractSCTemplate template = this.templateProvider.getTemplate(scTaskList, "scGlobalTenant$dapGeneric$0", false);
                Map<String, Map<String, Object>> callbackMap = template.getCallbackMap();
                // A repeated digi-reqid overwrites the earlier result, and a missing one is stored
                // under a null key.
                callbackMap.put(MapUtils.getString(result, "digi-reqid"), result);
            }
        }
    }

    /**
     * Returns the result as a Map containing the execution info and the output from the template
     *
     * @param output Output data from the process method
     * @return Template result map
     */
    protected Map<String, Object> getTemplateResult(Object output) {
        // For example, output "done" gives a map of wid, rid and output "done"; the map is sized
        // for these three entries.
        WorkflowInfo workflowInfo = Workflow.getWorkflowInfo();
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
        // A String is restored through the cache service and then parsed as JSON, so the restored
        // text must be valid JSON.
        if (data instanceof String) {
            String restoreString = largeObjectCacheService.restore((String) data);
            return JsonUtil.parse(restoreString);
        } else if (data instanceof Map) {
            Map<String, Object> rawMap = (Map<String, Object>) data;
            // Only top-level String values are restored; null values are kept as they are.
            return rawMap.entrySet().stream().collect(() -> new HashMap<String, Object>(), (map, entry) -> {
                Object value = entry.getValue();
                if (value instanceof String) {
                    map.put(entry.getKey(), JsonUtil.parse(largeObjectCacheService.restore((String) value)));
                    return;
                }
                map.put(entry.getKey(), value);
            }, HashMap::putAll);
        } else {
            // Any other type, null included, comes back unchanged.
            return data;
        }
    }

    /**
     * Sends the result over HTTP to the configured MQ endpoint, with the queue name as routing key
     * and an empty exchange; the token and tenant come from the original request params.
     */
    private void postResultToInvoker(String queueName, Map<String, Object> param, Map<String, Object> result) {
        CustomHttpClient httpClient = (CustomHttpClient) DWModuleSpringUtils.getModuleSpringContext("scworker").getBean(CustomHttpClient.class);
        Map<String, Object> httpRequestParams = new HashMap<>(4);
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
        // Uses wall-clock time inside the workflow, so a replay would record a different value;
        // a replay saves nothing, as the model was saved when the run first passed here.
        workflowModel.put("startTime", LocalDateTime.now());
        if (!Workflow.isReplaying()) {
            workflowCacheService.insert(workflowModel);
        }
    }

}
