/*
 * Holds the state of one rule run: the rule as a JSONObject, the origin data, the caller's
 * identity and tokens, and each step's output keyed by step name. The constructors normalize the
 * rule and copy the caller maps, while the step accessors read and write stepDataMap, so
 * getCurrentData and getStepDataCollection return the same stored value.
 */
package com.drarenor.athena.executionengine.trans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * The data of one trans run: the rule, the origin data, the output of every step by step name,
 * and the caller's tenant, tokens and variables.
 */
@Data
public class TransDataManger {
    private JSONObject ruleJsonObj;
    private Object originData;
    private String tenantId;
    private Map<String, String> eocMap;
    private String token;
    private String securityToken;
    private String mode;
    private String userId;
    private String loginUserName;
    private Map<String, Object> commonVarCollection;
    private Map<String, Object> mechanismDataMap = new HashMap<>();
    private Map<String, Object> stepDataMap = new HashMap<>();

    public TransDataManger(Object rule, Object originData, String tenantId) {
        // A rule that is not already a JSONObject is written to JSON text and parsed back, so a
        // Map or bean becomes a JSONObject.
        this.ruleJsonObj = rule instanceof JSONObject ? (JSONObject) rule : JSON.parseObject(JSON.toJSONString(rule));
        this.originData = originData;
        this.tenantId = tenantId;
    }

    public TransDataManger(Object rule, Object originData, String tenantId, Map<String, ?> eocMap, String token) {
        this(rule, originData, tenantId);
        if (eocMap != null) {
            // A null eocMap leaves the field null, while any other map is copied with each value
            // turned into a string, so 42 becomes "42" and null stays null.
            this.eocMap = new HashMap<>();
            eocMap.forEach((key, value) -> this.eocMap.put(key, value == null ? null : String.valueOf(value)));
        }
        this.token = token;
    }

    public Object getCurrentData(String stepName) {
        return stepDataMap.get(stepName);
    }

    public void setCurrentData(String stepName, Object data) {
        // A second call with the same step name replaces the earlier output.
        stepDataMap.put(stepName, data);
    }

    public Object getStepDataCollection(String stepName) {
        return stepDataMap.get(stepName);
    }

    public Object getMechanismData(String variableName) {
        return mechanismDataMap.get(variableName);
    }
}
