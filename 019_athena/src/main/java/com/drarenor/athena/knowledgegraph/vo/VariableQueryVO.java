/*
 * Query parameters for variables: name, tenant id, an eoc map and level.
 */
package com.drarenor.athena.knowledgegraph.vo;

import java.util.Map;

import lombok.Data;

@Data
public class VariableQueryVO  {
    private String variableName;
    private String tenantId;
    private Map<String, Object> eocMap;
    private String eocLevel;
}
