/*
 * Describes how an actuator call is run, either over HTTP (URL, method, headers) or through an SDK
 * with a given AK id, plus request and response scripts. Both methods turn it into an
 * ActuatorExecuteConfig by copying matching bean properties.
 */
package com.drarenor.athena.mongodb.domain;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.actuator.ActuatorExecuteConfig;

import lombok.Data;

import org.springframework.beans.BeanUtils;

@Data
public class ExecuteConfig {

    public static final String EXECUTE_TYPE_HTTP = "http";

    public static final String EXECUTE_TYPE_SDK = "sdk";

    // 执行类型
    private String executeType = EXECUTE_TYPE_HTTP;

    // 如果是http执行，URL
    private String url;

    // 如果是http执行，请求method，默认post
    private String method = "POST";

    // 如果是http执行，请求头，如：{"appId":"<app-id>"}
    private JSONObject headers;

    // 请求脚本
    private String requestScript;

    // 响应脚本
    private String responseScript;

    // SDK执行指定的AK
    private String akId;

    /**
     * Spring BeanUtils copies only properties whose names and types match on both classes.
     */
    public ActuatorExecuteConfig createActuatorExecuteConfig() {
        ActuatorExecuteConfig actuatorExecuteConfig = new ActuatorExecuteConfig();
        BeanUtils.copyProperties(this, actuatorExecuteConfig);
        return actuatorExecuteConfig;
    }

    /**
     * The akId argument replaces any copied akId. For assetType "host" and action "create", the
     * event type is "asset.create" and the subject is "/host".
     */
    public ActuatorExecuteConfig createActuatorExecuteConfig4Asset(String assetType, String action, String akId) {
        ActuatorExecuteConfig actuatorExecuteConfig = new ActuatorExecuteConfig();
        BeanUtils.copyProperties(this, actuatorExecuteConfig);
        actuatorExecuteConfig.setEventType("asset." + action);
        actuatorExecuteConfig.setEventSubject("/" + assetType);
        actuatorExecuteConfig.setAkId(akId);
        return actuatorExecuteConfig;
    }
}
