/*
 * Settings for calling an executor: execute type, URL, method, JSON headers, request and response
 * scripts, akId, and an event type and subject.
 */
package com.drarenor.athena.actuator;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

/**
 * 执行器调用配置（由 ExecuteConfig 复制而来）
 */
@Data
public class ActuatorExecuteConfig {

    private String executeType;
    private String url;
    private String method;
    private JSONObject headers;
    private String requestScript;
    private String responseScript;
    private String akId;
    private String eventType;
    private String eventSubject;
}
