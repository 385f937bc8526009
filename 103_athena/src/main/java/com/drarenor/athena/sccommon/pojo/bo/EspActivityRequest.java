/*
 * Plain holder for an ESP activity call. It carries the task id, the ESP SDK RequestModel to send,
 * the callback id, flags for dropping null values and for running as a local activity, and a task
 * list. The setters return void, and every field starts at Java's default: null for objects and
 * false for the two flags.
 */
package com.drarenor.athena.sccommon.pojo.bo;

import com.drarenor.athena.esp.sdk.model.RequestModel;

/**
 * esp的工作流活动请求参数
 */
public class EspActivityRequest {
    /**
     * 任务id
     */
    private String taskId;
    /**
     * 请求model
     */
    private RequestModel requestModel;
    /**
     * 请求返回的callbackId
     */
    private String callbackId;
    /**
     * 是否移除null值
     */
    private boolean removeNull;


    /**
     * Stays false until setWorkflowActivityLocal is called.
     */
    private boolean workflowActivityLocal;

    /**
     * Null until setTaskList is called.
     */
    private String taskList;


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
}
