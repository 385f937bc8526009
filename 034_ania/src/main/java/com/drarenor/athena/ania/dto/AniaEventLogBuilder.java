/*
 * Builds a SaveEventLog through a fluent chain. A caller gets an empty builder from
 * anAniaEventLog, then chains with* calls; each call stores one value and returns the same
 * builder. Finally build copies every stored value into a new SaveEventLog. The builder keeps
 * mutable state and has no synchronization, and it checks no value and fills in no default.
 */
package com.drarenor.athena.ania.dto;

import com.drarenor.dap.middleware.lmc.request.SaveEventLog;

import java.util.Map;

public final class AniaEventLogBuilder {
    /**
     * Each field matches the SaveEventLog property of the same name and stays null until its with*
     * method sets it; build passes those nulls on to the setters unchanged.
     */
    private String appId;
    private String eventId;
    private String eventName;
    private Integer eventType;
    private String tenantId;
    private String tenantName;
    private String sysId;
    private String sysName;
    private String method;
    private String requestType;
    private String userId;
    private String userName;
    private String ip;
    private String eventSource;
    private String requestUrl;
    private String requestParam;
    private Map<String, Object> content;
    private String jsonResult;
    private Integer status;
    private String errorMsg;

    /**
     * Private, so instances come only from anAniaEventLog.
     */
    private AniaEventLogBuilder() {
    }

    public static AniaEventLogBuilder anAniaEventLog() {
        return new AniaEventLogBuilder();
    }

    /**
     * Every with* method overwrites any earlier value for its field, so the last call wins:
     * withStatus(1) then withStatus(0) gives status 0.
     */
    public AniaEventLogBuilder withAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public AniaEventLogBuilder withEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public AniaEventLogBuilder withEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public AniaEventLogBuilder withEventType(Integer eventType) {
        this.eventType = eventType;
        return this;
    }

    public AniaEventLogBuilder withTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public AniaEventLogBuilder withTenantName(String tenantName) {
        this.tenantName = tenantName;
        return this;
    }

    public AniaEventLogBuilder withSysId(String sysId) {
        this.sysId = sysId;
        return this;
    }

    public AniaEventLogBuilder withSysName(String sysName) {
        this.sysName = sysName;
        return this;
    }

    public AniaEventLogBuilder withMethod(String method) {
        this.method = method;
        return this;
    }

    public AniaEventLogBuilder withRequestType(String requestType) {
        this.requestType = requestType;
        return this;
    }

    public AniaEventLogBuilder withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public AniaEventLogBuilder withUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public AniaEventLogBuilder withIp(String ip) {
        this.ip = ip;
        return this;
    }

    public AniaEventLogBuilder withEventSource(String eventSource) {
        this.eventSource = eventSource;
        return this;
    }

    public AniaEventLogBuilder withRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public AniaEventLogBuilder withRequestParam(String requestParam) {
        this.requestParam = requestParam;
        return this;
    }

    /**
     * Stores the caller's Map reference without copying it, so changes the caller makes to that
     * map before build show up in the built object.
     */
    public AniaEventLogBuilder withContent(Map<String, Object> content) {
        this.content = content;
        return this;
    }

    public AniaEventLogBuilder withJsonResult(String jsonResult) {
        this.jsonResult = jsonResult;
        return this;
    }

    public AniaEventLogBuilder withStatus(Integer status) {
        this.status = status;
        return this;
    }

    public AniaEventLogBuilder withErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    /**
     * Each call creates a new SaveEventLog from the current field values, so the builder can be
     * reused: build, change one field, build again, and the two results differ only in that field.
     */
    public SaveEventLog build() {
        SaveEventLog aniaEventLog = new SaveEventLog();
        aniaEventLog.setAppId(appId);
        aniaEventLog.setEventId(eventId);
        aniaEventLog.setEventName(eventName);
        aniaEventLog.setEventType(eventType);
        aniaEventLog.setTenantId(tenantId);
        aniaEventLog.setTenantName(tenantName);
        aniaEventLog.setSysId(sysId);
        aniaEventLog.setSysName(sysName);
        aniaEventLog.setMethod(method);
        aniaEventLog.setRequestType(requestType);
        aniaEventLog.setUserId(userId);
        aniaEventLog.setUserName(userName);
        aniaEventLog.setIp(ip);
        aniaEventLog.setEventSource(eventSource);
        aniaEventLog.setRequestUrl(requestUrl);
        aniaEventLog.setRequestParam(requestParam);
        // Passes on the same map reference the builder received.
        aniaEventLog.setContent(content);
        aniaEventLog.setJsonResult(jsonResult);
        aniaEventLog.setStatus(status);
        aniaEventLog.setErrorMsg(errorMsg);
        return aniaEventLog;
    }
}
