/*
 * Response describing one action: its title, id, type, invoke type and category, plus a raw
 * service-id map, parameter maps, business unit names, an action parameter list and extended
 * fields.
 */
package com.drarenor.athena.atmc.application.dto.response.action;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * ActionResp
 */
@Data
public class ActionResp {
    private String title;
    private String actionId;
    private String type;
    private String invokeType;
    private String category;
    /**
     * Raw map with untyped keys and values, so readers must cast what they take out.
     */
    private Map serviceId;
    private Map<String, Object> paras;
    private Map<String, String> businessUnit;
    private List<Map> actionParams;
    private Map<String, Object> extendedFields;
}
