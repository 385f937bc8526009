/*
 * Gathers what an export needs: tenant, user, datasource, permissions, EOC maps and the metrics to
 * export; ExecuteService fills it from request maps.
 */
package com.drarenor.athena.executionengine.model.input;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.model.Metric;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ExportInput {
    private String tenantId;
    private String userId;
    private String datasource;
    private JSONObject permissions;
    private List<Map<String, Object>> eocMaps;
    private List<Metric> metrics;
}
