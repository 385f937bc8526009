/*
 * A request to run solution steps for a tenant: the steps as a raw JSON array, system parameters,
 * an extension object and EOC maps.
 */
package com.drarenor.athena.executionengine.model.input;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class SolutionStepInput {
    private String tenantId;
    private JSONArray solutionStep;
    private Map<String, Object> sysParam;
    private JSONObject extension;
    private List<Map<String, Object>> eocMaps;
}
