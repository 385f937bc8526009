/*
 * Holds the input of a script activity: the task id, the script text, a parameter map, a type
 * string and a tracking map. The four constructors differ only in what they fill. The two that
 * take a WorkflowInfo build the tracking map with the workflow id under wid and the run id under
 * rid; the other two leave it null. toString renders the object as JSON through JsonUtil.
 */
package com.drarenor.athena.sccommon.pojo.bo;

import com.drarenor.athena.sccommon.util.JsonUtil;
import com.uber.cadence.workflow.WorkflowInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 脚本Activity参数BO类
 */
public class ScriptInvokerBO {
    /**
     * 任务ID
     */
    private String taskId;
    /**
     * 执行脚本
     */
    private String script;
    /**
     * 任务参数
     */
    private Map<String, Object> param;
    /**
     * 追踪字段
     */
    private Map<String, String> dataKey;
    /**
     * 任务类型
     */
    private String type;

    /**
     * Leaves every field null; values are then set through the setters.
     */
    public ScriptInvokerBO(){

    }

    public ScriptInvokerBO(WorkflowInfo workflowInfo){
        Map<String, String> dataKey = new HashMap<>(4);
        dataKey.put("wid", workflowInfo.getWorkflowId());
        dataKey.put("rid", workflowInfo.getRunId());
        this.dataKey = dataKey;
    }

    /**
     * 初始化参数要包含：追踪字段
     * @param taskId
     * @param param
     * @param workflowInfo
     */
    public ScriptInvokerBO(String taskId, Map<String, Object> param, WorkflowInfo workflowInfo){
        this.taskId = taskId;
        // The map is stored by reference, so changes the caller makes to it afterwards are seen
        // here.
        this.param = param;
        Map<String, String> dataKey = new HashMap<>(4);
        dataKey.put("wid", workflowInfo.getWorkflowId());
        dataKey.put("rid", workflowInfo.getRunId());
        this.dataKey = dataKey;
    }

    /**
     * No tracking map is built here; dataKey stays null unless setDataKey is called.
     */
    public ScriptInvokerBO(String taskId, Map<String, Object> param){
        this.taskId = taskId;
        this.param = param;
    }

    public String getScript() {
        return script;
    }

    public ScriptInvokerBO setScript(String script) {
        this.script = script;
        return this;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public ScriptInvokerBO setParam(Map<String, Object> param) {
        this.param = param;
        return this;
    }


    public Map<String, String> getDataKey() {
        return dataKey;
    }

    public void setDataKey(Map<String, String> dataKey) {
        this.dataKey = dataKey;
    }

    public String getTaskId() {
        return taskId;
    }

    public ScriptInvokerBO setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public String getType() {
        return type;
    }

    public ScriptInvokerBO setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        return JsonUtil.getJsonString(this);
    }
}
