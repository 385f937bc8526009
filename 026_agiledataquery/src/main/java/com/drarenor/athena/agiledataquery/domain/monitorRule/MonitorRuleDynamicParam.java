/*
 * Adds a list of field mappings to the inherited monitor rule tenant config.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule;

import com.drarenor.athena.agiledataquery.domain.monitorRule.product.FieldMappingConfigDO;

import java.util.List;

import lombok.Data;

/**
 * Lombok's generated equals and hashCode compare only fieldMappings, not inherited fields.
 */
@Data
public class MonitorRuleDynamicParam extends MonitorRuleTenantConfig {
    private List<FieldMappingConfigDO> fieldMappings;
}
