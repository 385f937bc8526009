/*
 * Plain Lombok data holder that pairs an option API name and type with parameter and config maps.
 */
package com.drarenor.athena.knowledgegraph.domain;

import lombok.Data;

import java.util.Map;

@Data
public class SelectVariableOptionSetting {
    private String optionApi;
    private String optionApiType;
    private Map<String, Object> optionApiParams;
    private Map<String, Object> config;
}
