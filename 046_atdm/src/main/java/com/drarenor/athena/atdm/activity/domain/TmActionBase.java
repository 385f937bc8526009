/*
 * Carries the design-time description of an action: its id, type, service name, URL, category,
 * product name, fixed parameters and parameter mappings, all as plain Lombok properties.
 */
package com.drarenor.athena.atdm.activity.domain;

import com.drarenor.athena.atdm.datasource.domain.ActionParameterMapping;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class TmActionBase {

    private String actionId;

    private String type;

    private String serviceName;

    private String url;

    private String category;

    private String productName;

    private Map<String, Object> paras;

    private List<ActionParameterMapping> actionParams;
}
