/*
 * Product-level monitor rule configuration stored in its own collection; beyond the inherited rule
 * fields it carries the product name, entity and field mappings, and action parameters.
 */
package com.drarenor.athena.knowledgegraph.domain.rule;

import java.util.List;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection="monitorRuleProductConfig")
@Data
public class MonitorRuleProductConfig extends MonitorRuleConfig {
    private String productName;
    private EntityMapping entityMapping;
    private List<FieldMapping> fieldMappings;
    private List<ActionParam> actionParams;
    /**
     * A single ActionParam, kept apart from the actionParams list.
     */
    private ActionParam defaultParams;
}
