package com.drarenor.athena.datamap.mechanism.support;

import com.drarenor.athena.mechanism.common.JsExpressionType;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries the context used to evaluate mechanism expressions.
 */
@Data
public class BindingContext {
    private String tenantId;
    private String mechanismCode;
    private String mechanismVersion;
    private String principleCode;
    private String componentCode;
    private String pluginId;
    private String application;
    /**
     * Starts as an empty map rather than null, so parameters can be added without a null check;
     * the Lombok setter can still replace it with null.
     */
    private Map<String, Object> param = new HashMap<>();
    private Object result;
    /**
     * Starts empty for the same reason as param; variables are kept apart from the request
     * parameters.
     */
    private Map<String, Object> mechanismVariables = new HashMap<>();
    /**
     * JS expression mode of the current evaluation.
     */
    private JsExpressionType jsExpressionType;
}
