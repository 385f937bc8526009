/*
 * Declares a client for theme map lookups, each returning a JSONObject. It covers execution rules
 * by theme, fields and metrics or by rule ids, UI metadata for a page component, smart data
 * variables and metric query schemas. Four of the five calls take the tenant id as their first
 * argument.
 */
package com.drarenor.athena.executionengine.service.client;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Set;

public interface IThemeMapClient {

    JSONObject getExecutionRule(String tenantId, String themeId, Set<String> dataFields, Set<String> metrics, String timeIntervalType);

    JSONObject getUIMetaData(String tenantId, String pageId, String componentType, String timeIntervalType);

    JSONObject getExecutionRules(String tenantId, List<String> ruleIds, String dataTimeCategory);

    JSONObject querySmartDataVariable(String tenantId, List<String> themeId, String dataTimeCategory);

    JSONObject queryMetricQuerySchema(Set<String> metrics);
}
