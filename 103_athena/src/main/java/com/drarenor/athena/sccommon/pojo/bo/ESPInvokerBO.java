/*
 * Collects the fields of an ESP request made from a workflow: host identity, tenant and auth
 * tokens, EOC scope, service name, body, scripts and a ConfigBO of timeout and retry values. The
 * constructor fills what it can take from the workflow's parameter map and from the running
 * workflow, and sets the host and callback defaults. The service fields, body, headers, scripts
 * and config are left for the fluent setters. Because the constructor calls
 * Workflow.getWorkflowInfo, the object must be built inside workflow code. toString renders the
 * object as JSON through JsonUtil.
 */
package com.drarenor.athena.sccommon.pojo.bo;

import com.drarenor.athena.sccommon.constant.ConfigConstant;
import com.drarenor.athena.sccommon.util.JsonUtil;
import com.uber.cadence.workflow.Workflow;
import com.uber.cadence.workflow.WorkflowInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * ESP请求Activity BO类
 */
public class ESPInvokerBO {
    /**
     * Defaults the constructor assigns to hostVer and hostAcct; the setters can override them.
     */
    private static final String DEFAULT_HOST_VER = "1.0";
    private static final String DEFAULT_HOST_ACCT = "athena";
    /**
     * 默认 callbackId
     */
    private static final String DEFAULT_CALLBACK_ID = "serviceComposer";

    /**
     * 任务ID
     */
    private String taskId;
    /**
     * 赋值ConfigConstant.EAI_HOST_PROD
     */
    private String hostProd;
    /**
     * 默认使用常量 1.0
     */
    private String hostVer;
    /**
     * 赋值ConfigConstant.EAI_HOST_ID
     */
    private String hostId;
    /**
     * 默认使用常量 athena
     */
    private String hostAcct;
    /**
     * 请求数据 tenant-id
     */
    private String tenantId;
    /**
     * 请求数据 service-prod
     */
    private String serviceProd;
    /**
     * 请求数据 service-prod-uid
     */
    private String serviceProdUid;
    /**
     * 请求数据 service-method-name
     */
    private String serviceName;
    /**
     * 请求数据 data-key
     */
    private Map<String, String> dataKey;
    /**
     * 请求数据body
     */
    private String bodyJsonString;
    /**
     * EOC 公司、站点、地区信息
     */
    private Map<String,Object> eocMap;
    /**
     * 鉴权Token
     */
    private String token;
    /**
     * Callback ID
     */
    private String callbackId;
    /**
     * 设定：超时时间 /重试机制
     */
    private ConfigBO configBO;
    /**
     * 补充header配置
     */
    private String headers;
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

    public ESPInvokerBO(Map<String, Object> params){
        // MapUtils.getString returns null for a missing key, so an absent tenantId, token or
        // security-token leaves the field null instead of failing.
        this.tenantId = MapUtils.getString(params, "tenantId");
        this.token = MapUtils.getString(params, "token");
        this.securityToken = MapUtils.getString(params, "security-token");
        // The four keys below are always present in eocMap, with a null value when the parameter
        // is missing. For example, params holding only eoc_company_id "C1" give
        // {eoc_company_id=C1, eoc_site_id=null, eoc_region_id=null, region_type=null}.
        Map<String, Object> eocMap = new HashMap<>(4);
        eocMap.put("eoc_company_id", MapUtils.getString(params, "eoc_company_id"));
        eocMap.put("eoc_site_id", MapUtils.getString(params, "eoc_site_id"));
        eocMap.put("eoc_region_id", MapUtils.getString(params, "eoc_region_id"));
        eocMap.put("region_type", MapUtils.getString(params, "region_type"));
        // operation_unit_v2 is copied only when the key exists, and then as the raw object rather
        // than a string. A key that is present with a null value still adds the entry.
        if(params.containsKey("operation_unit_v2")){
            eocMap.put("operation_unit_v2", MapUtils.getObject(params,"operation_unit_v2"));
        }
        this.eocMap = eocMap;
        // The same map instance is written back into the caller's params under process_EOC. params
        // must therefore be non-null and mutable, and later changes through either reference are
        // seen by both.
        params.put("process_EOC",eocMap);

        // The data key carries the current workflow id under wid and the run id under rid.
        WorkflowInfo workflowInfo = Workflow.getWorkflowInfo();
        Map<String, String> dataKey = new HashMap<>(4);
        dataKey.put("wid", workflowInfo.getWorkflowId());
        dataKey.put("rid", workflowInfo.getRunId());
        this.dataKey = dataKey;

        // The host product and id come from ConfigConstant; the account and version come from the
        // class defaults.
        this.hostProd = ConfigConstant.EAI_HOST_PROD;
        this.hostId = ConfigConstant.EAI_HOST_ID;
        this.hostAcct = DEFAULT_HOST_ACCT;
        this.hostVer = DEFAULT_HOST_VER;

        // callbackId starts as the class default and can be replaced through setCallbackId.
        this.callbackId = DEFAULT_CALLBACK_ID;
    }

    public String getTaskId() {
        return taskId;
    }

    public ESPInvokerBO setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public String getHostProd() {
        return hostProd;
    }

    public ESPInvokerBO setHostProd(String hostProd) {
        this.hostProd = hostProd;
        return this;
    }

    public String getHostVer() {
        return hostVer;
    }

    public ESPInvokerBO setHostVer(String hostVer) {
        this.hostVer = hostVer;
        return this;
    }

    public String getHostId() {
        return hostId;
    }

    public ESPInvokerBO setHostId(String hostId) {
        this.hostId = hostId;
        return this;
    }

    public String getHostAcct() {
        return hostAcct;
    }

    public ESPInvokerBO setHostAcct(String hostAcct) {
        this.hostAcct = hostAcct;
        return this;
    }

    public String getTenantId() {
        return tenantId;
    }

    public ESPInvokerBO setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public String getServiceProd() {
        return serviceProd;
    }

    public ESPInvokerBO setServiceProd(String serviceProd) {
        this.serviceProd = serviceProd;
        return this;
    }

    public String getServiceProdUid() {
        return serviceProdUid;
    }

    public ESPInvokerBO setServiceProdUid(String serviceProdUid) {
        this.serviceProdUid = serviceProdUid;
        return this;
    }

    public String getServiceName() {
        return serviceName;
    }

    public ESPInvokerBO setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public Map<String, String> getDataKey() {
        return dataKey;
    }

    /**
     * A replacement map drops the wid and rid entries set by the constructor unless it contains
     * them itself.
     */
    public ESPInvokerBO setDataKey(Map<String, String> dataKey) {
        this.dataKey = dataKey;
        return this;
    }

    public String getBodyJsonString() {
        return bodyJsonString;
    }

    public ESPInvokerBO setBodyJsonString(String bodyJsonString) {
        this.bodyJsonString = bodyJsonString;
        return this;
    }

    public Map<String, Object> getEocMap() {
        return eocMap;
    }

    /**
     * Replacing eocMap here does not update the process_EOC entry that the constructor put into
     * the caller's params.
     */
    public ESPInvokerBO setEocMap(Map<String, Object> eocMap) {
        this.eocMap = eocMap;
        return this;
    }

    public String getToken() {
        return token;
    }

    public ESPInvokerBO setToken(String token) {
        this.token = token;
        return this;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public ESPInvokerBO setCallbackId(String callbackId) {
        this.callbackId = callbackId;
        return this;
    }

    public ConfigBO getConfigBO() {
        return configBO;
    }

    public ESPInvokerBO setConfigBO(ConfigBO configBO) {
        this.configBO = configBO;
        return this;
    }

    public String getHeaders() {
        return headers;
    }

    public ESPInvokerBO setHeaders(String headers) {
        this.headers = headers;
        return this;
    }

    public String getRequestScript() {
        return requestScript;
    }

    public ESPInvokerBO setRequestScript(String requestScript) {
        this.requestScript = requestScript;
        return this;
    }

    public String getResponseScript() {
        return responseScript;
    }

    public ESPInvokerBO setResponseScript(String responseScript) {
        this.responseScript = responseScript;
        return this;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public ESPInvokerBO setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    @Override
    public String toString() {
        return JsonUtil.getJsonString(this);
    }
}
