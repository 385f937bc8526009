/*
 * Lombok data holder for one solution step's tenant, caller and lookup data. The four mapping maps
 * start as empty HashMaps so they can be filled without null checks. The other fields start as
 * null or false.
 */
package com.drarenor.athena.executionengine.core.container;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class SolutionStepContext {
    private String tenantId;
    private String token;
    private Map<String, Object> eocMap;
    private List<Map<String, Object>> eocMaps;
    private Map<String, Object> param;
    private Map<String, Object> modelIdMapping = new HashMap<>();
    private Map<String, Object> modelCodeMapping = new HashMap<>();
    private boolean needData;
    private Map<String, JSONArray> datasetDictionaryMapping = new HashMap<>();
    private Map<String, JSONObject> datasetFieldsMapping = new HashMap<>();
    private JSONArray productLineInfo;
    private Object permissions;
    private List<String> roles;
}
