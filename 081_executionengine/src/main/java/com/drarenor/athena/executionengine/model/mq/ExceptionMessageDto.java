/*
 * Builds an error report message: the constructor fills trace, tenant, session and exception
 * fields, hard-codes the app and error flag, and nests the action id inside a CustomDto. toString
 * hands the whole object to JsonUtil.getJsonString, so printing or concatenating an instance
 * yields JSON text rather than Object's default text. Setters let callers change any field after
 * construction, including clearing the error flag or replacing the nested CustomDto.
 */
package com.drarenor.athena.executionengine.model.mq;

import com.drarenor.athena.executionengine.util.JsonUtil;

/**
 * description  trace data model
 */
public class ExceptionMessageDto {

    /**
     *  pinpoint traceID
     */
    private String traceId;

    /**
     * traced program system
     */
    private String appId;

    /**
     * process
     */
    private String processSerialNumber;

    /**
     * active
     */
    private String processSerialActivityId;

    /**
     * activity
     */
    private String processSerialActivityOID;

    /**
     * time
     */
    private String createdTime;

    /**
     * tenant
     */
    private String tenantId;

    /**
     * Kept apart from traceId; the constructor takes the two as separate arguments and copies each
     * unchanged.
     */
    private String pinpointId;

    /**
     * current session
     */
    private String sessionId;

    /**
     * parent session
     */
    private String parentSessionId;

    /**
     * stack message
     */
    private String exception;

    /**
     * 0 no error
     * 1 has error
     */
    private int isError;

    /**
     * Extra fields nested under one object; as built by the constructor it carries only the action
     * id, and setCustom may replace it, even with null.
     */
    private CustomDto custom;

    public String getPinpointId() {
        return pinpointId;
    }

    public void setPinpointId(String pinpointId) {
        this.pinpointId = pinpointId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getProcessSerialNumber() {
        return processSerialNumber;
    }

    public void setProcessSerialNumber(String processSerialNumber) {
        this.processSerialNumber = processSerialNumber;
    }

    public String getProcessSerialActivityId() {
        return processSerialActivityId;
    }

    public void setProcessSerialActivityId(String processSerialActivityId) {
        this.processSerialActivityId = processSerialActivityId;
    }

    public String getProcessSerialActivityOID() {
        return processSerialActivityOID;
    }

    public void setProcessSerialActivityOID(String processSerialActivityOID) {
        this.processSerialActivityOID = processSerialActivityOID;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getParentSessionId() {
        return parentSessionId;
    }

    public void setParentSessionId(String parentSessionId) {
        this.parentSessionId = parentSessionId;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public int getIsError() {
        return isError;
    }

    public void setIsError(int isError) {
        this.isError = isError;
    }

    public CustomDto getCustom() {
        return custom;
    }

    public void setCustom(CustomDto custom) {
        this.custom = custom;
    }

    /**
     * The class declares only this constructor, so Java supplies no no-argument one. The three
     * processSerial fields get no argument here and stay null until their setters run. All
     * parameters are Strings, so swapping for example sessionId and parentSessionId still
     * compiles.
     */
    public ExceptionMessageDto(String traceId,String tenantId,String pinpointId,String sessionId,String parentSessionId,String exception,String createdTime,String actionId) {
        this.traceId = traceId;
        this.tenantId = tenantId;
        this.pinpointId = pinpointId;
        this.sessionId = sessionId;
        this.parentSessionId = parentSessionId;
        this.exception = exception;
        // Fixed for every instance built here, whatever the caller passes; only setAppId can
        // change it.
        this.appId = "ExecutionEngine";
        this.createdTime = createdTime;
        // Every message made by this constructor is flagged as an error (1), even when exception
        // is null or empty.
        this.isError = 1;
        // actionId has no field of its own; it is stored only inside this fresh CustomDto and read
        // back through getCustom().
        CustomDto customDto = new CustomDto();
        customDto.setActionId(actionId);
        this.custom = customDto;

    }

    public  String toString(){
        return JsonUtil.getJsonString(this);
    }


}
