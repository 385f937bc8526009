/*
 * Action details from the knowledge graph; productName and the url entry of extendConfig are read
 * elsewhere.
 */
package com.drarenor.athena.atdm.action.dto;

import lombok.Data;

import java.util.Map;

@Data
public class ActionInfo {

    private String actionId;

    private String serviceName;

    private String category;

    private String productName;

    private Map<String, Object> extendConfig;
}
