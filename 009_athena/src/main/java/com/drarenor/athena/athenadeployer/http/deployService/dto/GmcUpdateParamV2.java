/*
 * Carries an application, tenant and environment, plus multilingual module JSON and action JSON
 * lists keyed by string.
 */
package com.drarenor.athena.athenadeployer.http.deployService.dto;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class GmcUpdateParamV2 {

    private String application;
    private String tenantId;
    private String env;
    /**
     * Both maps start empty, so callers can add entries without a null check.
     */
    private Map<String, JSONObject> multiLanguageModuleMap = new HashMap<>();
    private Map<String, List<JSONObject>> multiLanguageActionMap = new HashMap<>();

}
