/*
 * Posts JSON bodies to ThemeMap endpoints and unwraps their envelopes. Every public method builds
 * a body map and sends it through post. post sets the content type, token, routerKey (tenant) and
 * locale headers, sends the body as JSON text, and returns the inner "response" object only when
 * the envelope's status equals the success status. getExecutionRules makes one getExecutionRule
 * request per action id. Callers receive null when the status is not a success, when the answer
 * parses to null, or when "response" is not a JSON object.
 */
package com.drarenor.athena.executionengine.service.client.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.executionengine.constant.ModuleProperty;
import com.drarenor.athena.executionengine.service.client.IThemeMapClient;
import com.drarenor.athena.executionengine.util.HttpClientUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * Calls ThemeMap (knowledge graph) for execution rules, UI metadata, smart data variables and
 * metric query schemas; answers come as {"status":200,"response":...}.
 */
@Service("engineThemeMapClient")
public class ThemeMapClient implements IThemeMapClient {

    /**
     * Arguments as ExecutionFacade passes them: action id, tenant, the input keys and system
     * parameter keys the request brings, and the caller's token.
     */
    @Override
    public JSONObject getExecutionRule(String actionId, String tenantId, Set<String> inputParamKeys, Set<String> sysParamKeys, String token) {
        // LinkedHashMap keeps the fields in insertion order in the serialized body.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("actionId", actionId);
        body.put("tenant", tenantId);
        // Null key sets are sent as empty arrays, not null, so the server always receives
        // "existingActionParams":[] and "existingSysParams":[] at the least.
        body.put("existingActionParams", inputParamKeys == null ? new ArrayList<>() : new ArrayList<>(inputParamKeys));
        body.put("existingSysParams", sysParamKeys == null ? new ArrayList<>() : new ArrayList<>(sysParamKeys));
        return post(ModuleProperty.THEMEMAP_ACTION_QUERYEXECUTIONPATH, token, tenantId, null, body);
    }

    /**
     * Arguments as ExecutionFacade passes them: action id, token, tenant and locale.
     */
    @Override
    public JSONObject getUIMetaData(String actionId, String token, String tenantId, String locale) {
        // Only the action id is sent in the body; the locale travels as a header.
        Map<String, Object> body = new HashMap<>();
        body.put("actionId", actionId);
        return post(ModuleProperty.THEMEMAP_DOMAIN_URL + "/service/knowledgegraph/Action/queryActionInfo", token, tenantId, locale, body);
    }

    @Override
    public JSONObject getExecutionRules(String tenantId, List<String> actionIds, String token) {
        JSONObject rules = new JSONObject();
        // Each action id becomes its own HTTP call with no existing parameter keys. A failed
        // lookup is stored as a null value under that id, and a repeated id is requested again and
        // overwrites the earlier entry.
        for (String actionId : actionIds) {
            rules.put(actionId, getExecutionRule(actionId, tenantId, null, null, token));
        }
        return rules;
    }

    @Override
    public JSONObject querySmartDataVariable(String tenantId, List<String> variableIds, String token) {
        Map<String, Object> body = new HashMap<>();
        body.put("variableIds", variableIds);
        body.put("tenantId", tenantId);
        return post(ModuleProperty.THEMEMAP_ACTION_QUERYSMARTDATAVARIABLE, token, tenantId, null, body);
    }

    @Override
    public JSONObject queryMetricQuerySchema(Set<String> metricIds) {
        Map<String, Object> body = new HashMap<>();
        body.put("metricIds", new ArrayList<>(metricIds));
        // The token comes from the current request's context, and the tenant and locale headers
        // are left null.
        return post(ModuleProperty.THEMEMAP_ACTION_METRICQUERYSCHEMA, DWServiceContext.getContext().getToken(), null, null, body);
    }

    private JSONObject post(String url, String token, String tenantId, String locale, Map<String, Object> body) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("token", token);
        headers.put("routerKey", tenantId);
        headers.put("locale", locale);
        String content = HttpClientUtils.doPost(url, headers, JSON.toJSONString(body));
        JSONObject resp = JSON.parseObject(content);
        // An answer that parses to null and an envelope with any status other than the success
        // constant both give null, so callers see the same result for either case.
        if (resp == null || resp.getIntValue("status") != ModuleProperty.RESPONSE_SUCCESS_STATUS) {
            return null;
        }
        Object response = resp.get("response");
        // An answer such as {"status":200,"response":[...]} also gives null, because only an
        // object response is returned.
        return response instanceof JSONObject ? (JSONObject) response : null;
    }
}
