/*
 * Plain Lombok @Data bean describing an action: identifiers, display text, target service and URL,
 * parameter mappings, extra parameter maps, search infos and per-key language entries; Lombok
 * generates its accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import com.drarenor.athena.dto.action.MultiLanguageDTO;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class TmActionBase {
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
    private Map<String,Object> paras;
    private Map<String,Object> extendParas;
    private List<Map> appendRowBusinessUnitSelect;
    /**
     * Boxed Boolean, so unset stays null rather than false, unlike the primitive sequence, which
     * defaults to 0.
     */
    private Boolean isCustomize;

    private String schema;
    private List<ActionSearchInfoMapping> searchInfos;
    private String innerType;
    /**
     * Both lang and language hold MultiLanguageDTO per key and are independent fields.
     */
    private Map<String, MultiLanguageDTO> lang;
    private Map<String, MultiLanguageDTO> language;
}
