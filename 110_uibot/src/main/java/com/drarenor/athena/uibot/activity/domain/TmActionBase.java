/*
 * Holds the fields shared by all actions and inherited by TmAction, with Lombok's @Data generating
 * accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.domain.ActionParameterMapping;
import com.drarenor.athena.uibot.domain.ActionSearchInfoMapping;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class TmActionBase {
    /**
     * Defaults to 0 when not set, unlike wrapper fields such as needProxyToken, which stay null.
     */
    private int sequence;
    private String id;
    private String name;
    private List<String> dataKeys;
    private String title;
    private String type;
    private String actionId;
    private String actionType;
    private String serviceName;
    private String url;
    private Boolean needProxyToken;
    private String productName;
    private List<ActionParameterMapping> actionParams;
    private Map<String, Object> paras;
    private Map<String, Object> extendParas;
    private List<Map> appendRowBusinessUnitSelect;
    /**
     * Lombok names the accessors of this Boolean field getIsCustomize and setIsCustomize.
     */
    private Boolean isCustomize;
    private String schema;
    private List<ActionSearchInfoMapping> searchInfos;
}
