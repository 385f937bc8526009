/*
 * Carries the inputs for an ESP activity call: the ESP SDK RequestModel together with a task id, a
 * callback id, a task list, a remove-null flag, the workflowActivityLocal flag and a log map. It
 * is a plain mutable holder with no validation, and every field is read and written only through
 * its getter and setter.
 */
package com.drarenor.athena.sccommon.pojo.bo;

import com.drarenor.athena.esp.sdk.model.RequestModel;

import java.util.HashMap;
import java.util.Map;

public class EspActivityRequest {
    private String taskId;
    private RequestModel requestModel;
    private String callbackId;
    private boolean removeNull;
    private String taskList;
    private boolean workflowActivityLocal;

    /**
     * Starts as an empty HashMap, so getScLog never returns null unless setScLog(null) is called.
     * The field name equals IHistoryService.LOG_PARAM_NAME, and every IHistoryService logging
     * method except one takes a map of this type as its first argument.
     */
    private Map<String, Object> scLog = new HashMap<>();

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public RequestModel getRequestModel() {
        return requestModel;
    }

    public void setRequestModel(RequestModel requestModel) {
        this.requestModel = requestModel;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public void setRemoveNull(boolean removeNull) {
        this.removeNull = removeNull;
    }

    public boolean isRemoveNull() {
        return removeNull;
    }

    public String getTaskList() {
        return taskList;
    }

    public void setTaskList(String taskList) {
        this.taskList = taskList;
    }

    public void setWorkflowActivityLocal(boolean workflowActivityLocal) {
        this.workflowActivityLocal = workflowActivityLocal;
    }

    public boolean isWorkflowActivityLocal() {
        return workflowActivityLocal;
    }

    public Map<String, Object> getScLog() {
        return scLog;
    }

    /**
     * Stores the given map as it is, so passing null here makes getScLog return null.
     */
    public void setScLog(Map<String, Object> scLog) {
        this.scLog = scLog;
    }
}
