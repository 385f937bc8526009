/*
 * Derives process variables for a service vertex from JSON strings stored on the vertex.
 * request_parameters is parsed as an array of field metadata and becomes the required variables.
 * response_object is parsed as one field and becomes the created variable. NodeFactory feeds both
 * into its request and response scripts.
 */
package com.drarenor.athena.knowledgegraph.svcomposition.bpm;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.dto.ApiDataFieldMetadataDTO;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Process variables of a service node: the action's request parameters are required, its response object is created.
 */
public class ProcessVariableFactory {

    public static ProcessVariable createProcessVariableOfCreated(Map node) {
        String response = (String) node.get("response_object");
        // Non-service vertices and blank responses give null, not an empty variable.
        if (node.get("type") != NodeType.SERVICE || StringUtils.isBlank(response)) {
            return null;
        }
        return toProcessVariable(JSON.parseObject(response, ApiDataFieldMetadataDTO.class));
    }

    public static List<ProcessVariable> createProcessVariableOfRequired(Map node) {
        String parameters = (String) node.get("request_parameters");
        // Returns null rather than an empty list here; NodeFactory's isNotEmpty check accepts
        // null.
        if (node.get("type") != NodeType.SERVICE || StringUtils.isBlank(parameters)) {
            return null;
        }
        return JSON.parseArray(parameters, ApiDataFieldMetadataDTO.class).stream()
                .map(ProcessVariableFactory::toProcessVariable).collect(Collectors.toList());
    }

    private static ProcessVariable toProcessVariable(ApiDataFieldMetadataDTO field) {
        // Boolean.TRUE.equals treats a null is_array as false. For example, is_array true gives
        // type "array" whatever data_type says; otherwise data_type is kept as is.
        return new ProcessVariable().setName(field.getData_name())
                .setType(Boolean.TRUE.equals(field.getIs_array()) ? "array" : field.getData_type());
    }
}
