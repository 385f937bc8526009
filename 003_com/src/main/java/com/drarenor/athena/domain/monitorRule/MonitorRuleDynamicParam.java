/*
 * Adds field mappings to the tenant rule config; its equals and hashCode compare only the mappings
 * and ignore every inherited field.
 */
package com.drarenor.athena.domain.monitorRule;

import com.drarenor.athena.domain.monitorRule.product.FieldMappingConfigDO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class MonitorRuleDynamicParam extends MonitorRuleTenantConfig {

    /**
     * 字段映射
     */
    private List<FieldMappingConfigDO> fieldMappings;
}
