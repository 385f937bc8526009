package com.drarenor.athena.executionengine.model.input;

import com.drarenor.athena.executionengine.model.DataDescription;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * The body of an execution request: which action to run for which tenant, with its business
 * parameters (param, or paras for a list), system parameters and data description.
 * inputParam is the working copy of the business parameters that the input analysis consumes.
 */
@Data
public class InputParamModule {
    private String tenantId;
    private String actionId;
    /**
     * When both param and paras are set, ExecuteContext uses param.
     */
    private Map<String, Object> param;
    private List<Map<String, Object>> paras;
    /**
     * If null, ExecuteContext stores an empty map for it.
     */
    private Map<String, Object> sysParam;
    private Map<String, Object> inputParam;
    private Map<String, Object> eocMap;
    private List<Map<String, Object>> eocMaps;
    private List<String> roles;
    private DataDescription dataDescription;
}
