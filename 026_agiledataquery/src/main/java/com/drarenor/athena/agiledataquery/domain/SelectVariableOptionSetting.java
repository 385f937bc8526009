/*
 * Lombok @Data holder naming an option API, its type, call parameters and a free-form config map.
 */
package com.drarenor.athena.agiledataquery.domain;

import lombok.Data;

import java.util.Map;

@Data
public class SelectVariableOptionSetting {

    private String optionApi;

    private String optionApiType;

    private Map<String, Object> optionApiParams;

    private Map<String, Object> config;
}
