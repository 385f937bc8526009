/*
 * Tenant-level monitor rule configuration stored in its own collection, adding product name, a
 * dynamic condition, type, status, a polling trigger and an EOC map to the inherited rule fields.
 */
package com.drarenor.athena.knowledgegraph.domain.rule;

import com.drarenor.athena.domain.monitorRule.DynamicCondition;
import com.drarenor.athena.domain.monitorRule.EocMapDTO;
import com.drarenor.athena.kg.monitorRule.TriggerDTO;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection="monitorRuleTenantConfig")
@Data
public class MonitorRuleTenantConfig extends MonitorRuleConfig {
    private String productName;

    private DynamicCondition dynamicCondition;

    private String type;

    /**
     * Boxed Integer, so a document without status reads back as null rather than zero.
     */
    private Integer status;

    private TriggerDTO standardPollingRule;

    private EocMapDTO eocMap;
}
