/*
 * Wraps datamap standard service calls made through AppMetaCaller. Most methods wrap their
 * argument in a single-key map named as the service expects and pass it to requestDataMap.
 * requestDataMap returns only the response member of the reply, or null. The list methods convert
 * that value into a fastjson array, while filterListByBusinessCondition keeps the whole reply as a
 * DapResponse.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.dto.TaskSchedule;
import com.drarenor.athena.knowledgegraph.po.DapResponse;
import com.drarenor.athena.preset.Rule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Calls of the datamap module's standard services; the answer is the "response" part of the DAP
 * envelope.
 */
@Service
public class DataMapService {

    @Autowired
    AppMetaCaller appMetaCaller;

    public Object requestDataMap(String path, String method, Map<String, Object> params) {
        JSONObject body = appMetaCaller.call(path, method, params, JSONObject.class);
        // A null body, such as from an empty reply, gives null instead of a NullPointerException.
        return body == null ? null : body.get("response");
    }

    public Object initTenantInfo(String tenantId, String appNameSpace, String routerKey, String appCode) {
        Map<String, Object> viewRequest = new HashMap<>();
        viewRequest.put("tenantId", tenantId);
        viewRequest.put("nameSpace", appNameSpace);
        viewRequest.put("routerKey", routerKey);
        viewRequest.put("appCode", appCode);
        // The four tenant values are nested under viewRequest, so the posted JSON is an object
        // with that single key.
        return requestDataMap("/tenant/init", "post", AppMetaCaller.of("viewRequest", viewRequest));
    }

    public Object bindMechanismComponent(Map<String, Object> param) {
        return requestDataMap("/mechanism/componentApply", "post", AppMetaCaller.of("mechanismComponentDTO", param));
    }

    public Object unBindMechanismComponent(Map<String, Object> param) {
        return requestDataMap("/mechanism/componentUnApply", "post", AppMetaCaller.of("mechanismComponentDTO", param));
    }

    public Object postTaskSchedule(TaskSchedule taskSchedule) {
        return requestDataMap("/view/taskSchedule", "post", AppMetaCaller.of("taskSchedule", taskSchedule));
    }

    public Object postDeleteTaskSchedule(TaskSchedule taskSchedule) {
        return requestDataMap("/view/deleteTaskSchedule", "post", AppMetaCaller.of("taskSchedule", taskSchedule));
    }

    public Object updateTaskScheduleFlag(Task task) {
        return requestDataMap("/view/updateTaskScheduleFlag", "post", AppMetaCaller.of("task", task));
    }

    public Object getTaskName(String taskCode) {
        // For get calls the map becomes query parameters, so this sends code=taskCode in the URL.
        return requestDataMap("/task/taskByCode", "get", AppMetaCaller.of("code", taskCode));
    }

    public List getProjectsByAuthorityPrefix(String authorityPrefix) {
        Object response = requestDataMap("/project/projectByAuthorityPrefix", "get", AppMetaCaller.of("authorityPrefix", authorityPrefix));
        // The response is turned back into text and parsed with parseArray, so this method expects
        // the service to answer with an array.
        return response == null ? null : JSON.parseArray(JSON.toJSONString(response));
    }

    public List postCardConfig(Map<String, Object> query) {
        Object response = requestDataMap("/view/cardConfig", "post", AppMetaCaller.of("req", query));
        return response == null ? null : JSON.parseArray(JSON.toJSONString(response));
    }

    public Object queryBatchCodeAndName(List<String> codeList, String type, String version) {
        // Unlike the wrappers around it, this posts codeList, type and version as three top-level
        // keys.
        Map<String, Object> params = AppMetaCaller.of("codeList", codeList);
        params.put("type", type);
        params.put("version", version);
        return requestDataMap("/batch/queryCodeAndName", "post", params);
    }

    public Object saveRules(List<Rule> rules) {
        // The rules are posted under the ruleList key.
        return requestDataMap("/rule/batchSaveTanentRule", "post", AppMetaCaller.of("ruleList", rules));
    }

    public DapResponse filterListByBusinessCondition(Map<String, Object> query) {
        JSONObject body = appMetaCaller.call("/mechanism/filterListByBusinessCondition", "post", AppMetaCaller.of("mechanismFilterDTO", query), JSONObject.class);
        // The JSON round trip copies only the reply's response member into DapResponse, and other
        // envelope members are dropped.
        return JSON.parseObject(JSON.toJSONString(body), DapResponse.class);
    }
}
