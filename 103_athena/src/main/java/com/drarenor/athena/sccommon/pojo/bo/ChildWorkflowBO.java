/*
 * Holds the settings for a child-workflow step: the task id, the template id, the request and
 * response scripts, and a ConfigBO of timeout and retry values. The setters return this, so calls
 * can be chained, and toString renders the object as JSON through JsonUtil. replacePlaceholder is
 * the only method with logic; it rewrites the template id from a parameter map and leaves the
 * other fields unchanged.
 */
package com.drarenor.athena.sccommon.pojo.bo;

import com.drarenor.athena.sccommon.util.JsonUtil;
import com.drarenor.athena.sccommon.util.PlaceholderUtil;

import java.util.Map;

/**
 * 子流程 Activity BO类
 */
public class ChildWorkflowBO {
    /**
     * 任务 ID
     */
    private String taskId;
    /**
     * 模板标识 /动态变量
     */
    private String templateId;
    /**
     * 请求前置脚本
     */
    private String requestScript;
    /**
     * 响应后置脚本
     */
    private String responseScript;
    /**
     * 设定：超时时间 /重试机制
     */
    private ConfigBO configBO;

    public String getTaskId() {
        return taskId;
    }

    public ChildWorkflowBO setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public String getTemplateId() {
        return templateId;
    }

    public ChildWorkflowBO setTemplateId(String templateId) {
        this.templateId = templateId;
        return this;
    }

    public String getRequestScript() {
        return requestScript;
    }

    public ChildWorkflowBO setRequestScript(String requestScript) {
        this.requestScript = requestScript;
        return this;
    }

    public String getResponseScript() {
        return responseScript;
    }

    public ChildWorkflowBO setResponseScript(String responseScript) {
        this.responseScript = responseScript;
        return this;
    }

    public ConfigBO getConfigBO() {
        return configBO;
    }

    public ChildWorkflowBO setConfigBO(ConfigBO configBO) {
        this.configBO = configBO;
        return this;
    }

    /**
     * 替换占位符
     * @param param
     */
    public void replacePlaceholder(Map<String, Object> param){
        // Only templateId is rewritten; the two scripts keep any placeholders. The result replaces
        // the stored id, so a second call works on the already-replaced value.
        setTemplateId(PlaceholderUtil.replaceWithDynamicVariable(getTemplateId(), param));
    }

    @Override
    public String toString() {
        return JsonUtil.getJsonString(this);
    }


}
