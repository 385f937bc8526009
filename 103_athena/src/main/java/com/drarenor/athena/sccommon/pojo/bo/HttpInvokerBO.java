/*
 * Collects the fields of an HTTP request made from a workflow: the URL, the method, the request
 * body as a JSON string, extra headers, auth tokens, the request and response scripts and a
 * ConfigBO of timeout and retry values. The constructor fills the route key and tokens from the
 * workflow parameter map, and builds a tracking map from the running workflow. The url, method,
 * body, headers and scripts are set afterwards through setters that return this. The constructor
 * calls Workflow.getWorkflowInfo, so the object must be built inside workflow code. toString
 * renders the object as JSON through JsonUtil.
 */
package com.drarenor.athena.sccommon.pojo.bo;

import com.drarenor.athena.sccommon.util.JsonUtil;
import com.uber.cadence.workflow.Workflow;
import com.uber.cadence.workflow.WorkflowInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * Http请求Activity BO类
 */
public class HttpInvokerBO {
    /**
     * 任务 ID
     */
    private String taskId;
    /**
     * routeKey
     */
    private String routeKey;
    /**
     * 鉴权Token
     */
    private String token;
    /**
     * URL请求地址
     */
    private String url;
    /**
     * HTTP请求参数json转string
     */
    private String httpRequestParam;
    /**
     * 请求类型
     */
    private String method;
    /**
     * 补充header配置
     */
    private String headers;
    /**
     * 设定：超时时间 /重试机制
     */
    private ConfigBO configBO;
    /**
     * 追踪字段
     */
    private Map<String,String> dataKey;
    /**
     * 请求前置脚本
     */
    private String requestScript;
    /**
     * 响应后置脚本
     */
    private String responseScript;
    /**
     * security-token
     */
    private String securityToken;

    public HttpInvokerBO(Map<String, Object> param){
        // The route key is taken from the tenantId parameter. MapUtils.getString yields null when
        // a key is missing, and the same holds for the two tokens below.
        this.routeKey = MapUtils.getString(param, "tenantId");
        this.token = MapUtils.getString(param, "token");
        this.securityToken = MapUtils.getString(param, "security-token");

        WorkflowInfo workflowInfo = Workflow.getWorkflowInfo();
        // Tracking map with the current workflow id under wid and the run id under rid.
        Map<String, String> dataKey = new HashMap<>(4);
        dataKey.put("wid", workflowInfo.getWorkflowId());
        dataKey.put("rid", workflowInfo.getRunId());
        this.dataKey = dataKey;
    }

    public String getTaskId() {
        return taskId;
    }

    public HttpInvokerBO setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public String getRouteKey() {
        return routeKey;
    }

    public HttpInvokerBO setRouteKey(String routeKey) {
        this.routeKey = routeKey;
        return this;
    }

    public String getToken() {
        return token;
    }

    public HttpInvokerBO setToken(String token) {
        this.token = token;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public HttpInvokerBO setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getHttpRequestParam() {
        return httpRequestParam;
    }

    public HttpInvokerBO setHttpRequestParam(String httpRequestParam) {
        // Holds the body already serialized to a JSON string, not as a map.
        this.httpRequestParam = httpRequestParam;
        return this;
    }

    public String getHeaders() {
        return headers;
    }

    public HttpInvokerBO setHeaders(String headers) {
        this.headers = headers;
        return this;
    }

    public ConfigBO getConfigBO() {
        return configBO;
    }

    public HttpInvokerBO setConfigBO(ConfigBO configBO) {
        this.configBO = configBO;
        return this;
    }


    public String getMethod() {
        return method;
    }

    public HttpInvokerBO setMethod(String method) {
        this.method = method;
        return this;
    }

    public Map<String, String> getDataKey() {
        return dataKey;
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit inside a setter chain. The new
     * map replaces the wid and rid entries built by the constructor.
     */
    public void setDataKey(Map<String, String> dataKey) {
        this.dataKey = dataKey;
    }

    public String getRequestScript() {
        return requestScript;
    }

    public HttpInvokerBO setRequestScript(String requestScript) {
        this.requestScript = requestScript;
        return this;
    }

    public String getResponseScript() {
        return responseScript;
    }

    public HttpInvokerBO setResponseScript(String responseScript) {
        this.responseScript = responseScript;
        return this;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public HttpInvokerBO setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    @Override
    public String toString() {
        return JsonUtil.getJsonString(this);
    }
}
