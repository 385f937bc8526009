/*
 * Describes one configured action as a plain mutable object: every field has a Lombok getter and
 * setter. Instances come either from the hand-written all-arguments constructor or from the empty
 * constructor followed by setters.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class TmActionBaseRespDTO {
    /**
     * A primitive int, so it defaults to 0 when unset, while the Boolean fields below default to
     * null.
     */
    @Setter @Getter
    private int sequence;
    @Setter @Getter
    private String id;
    @Setter @Getter
    private String name;
    @Setter @Getter
    private List<String> dataKeys;
    @Setter @Getter
    private String title;
    @Setter @Getter
    private String type;
    @Setter @Getter
    private String actionId;
    @Setter @Getter
    private String actionType;
    @Setter @Getter
    private String serviceName;
    @Setter @Getter
    private String url;
    /**
     * A boxed Boolean that can be true, false or null, so callers must handle the unset case
     * before unboxing.
     */
    @Setter @Getter
    private Boolean needProxyToken;
    @Setter @Getter
    private String productName;
    @Setter @Getter
    private List<ActionParameterMappingRespDTO> actionParams;
    @Setter @Getter
    private Map<String, Object> paras;
    @Setter @Getter
    private Map<String, Object> extendParas;
    @Setter @Getter
    private List<Map> appendRowBusinessUnitSelect;
    @Setter @Getter
    private Boolean isCustomize;
    @Setter @Getter
    private String schema;
    @Setter @Getter
    private List<ActionSearchInfoMappingRespDTO> searchInfos;

    /**
     * Parameters follow the field order and are assigned one to one. Lists and maps are stored as
     * the passed references, so later changes by the caller show through this object.
     */
    public TmActionBaseRespDTO(int sequence, String id, String name, List<String> dataKeys, String title, String type,
                               String actionId, String actionType, String serviceName, String url, Boolean needProxyToken,
                               String productName, List<ActionParameterMappingRespDTO> actionParams, Map<String, Object> paras,
                               Map<String, Object> extendParas, List<Map> appendRowBusinessUnitSelect, Boolean isCustomize,
                               String schema, List<ActionSearchInfoMappingRespDTO> searchInfos) {
        this.sequence = sequence;
        this.id = id;
        this.name = name;
        this.dataKeys = dataKeys;
        this.title = title;
        this.type = type;
        this.actionId = actionId;
        this.actionType = actionType;
        this.serviceName = serviceName;
        this.url = url;
        this.needProxyToken = needProxyToken;
        this.productName = productName;
        this.actionParams = actionParams;
        this.paras = paras;
        this.extendParas = extendParas;
        this.appendRowBusinessUnitSelect = appendRowBusinessUnitSelect;
        this.isCustomize = isCustomize;
        this.schema = schema;
        this.searchInfos = searchInfos;
    }

    /**
     * Leaves every field at its default: sequence is 0 and all others are null, so values must be
     * filled in through the setters.
     */
    public TmActionBaseRespDTO() {
    }
}
