/*
 * Holds a union condition config plus an orToTarget list; Lombok @Data generates the accessors,
 * equals and hashCode.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule.tenant;

import lombok.Data;

import java.util.List;

@Data
public class TenantDynamicConditionDO {

    private DynamicConditionConfigDO union;

    private List<IntoDynamicConditionDO> orToTarget;
}
