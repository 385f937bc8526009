/*
 * Holds, for one application and tenant, string-keyed maps of single JSON objects and of JSON
 * object lists; setters don't chain.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class GmcUpdateParamV2 {
    private String application;
    private String tenantId;
    private Map<String, JSONObject> multiLanguageModuleMap;
    private Map<String, List<JSONObject>> multiLanguageActionMap;
}
