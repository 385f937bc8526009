/*
 * Lombok @Data holder for a paradigm code's field open-window settings, definitions keyed by
 * string, and a tenant id.
 */
package com.drarenor.athena.knowledgegraph.vo;

import com.drarenor.athena.kg.domain.FieldOpenWindowSetting;
import com.drarenor.athena.kg.domain.OpenWindowDefinition;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ParadigmConditionVO {
    /**
     * 版型code
     */
    private String paradigmCode;
    private List<FieldOpenWindowSetting> fieldOpenWindowMap;

    /**
     * These three are typed as Object, so readers must cast them to whatever shape was stored.
     */
    private Object fields;
    private Object fieldMapsTo;
    private Map<String, OpenWindowDefinition> fieldOpenWindowDefinitions;
    private Object conditions;

    private String tenantId;
}
