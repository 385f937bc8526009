/*
 * Lombok data class with an empty body, so instances hold no data.
 */
package com.drarenor.athena.domain.monitorRule.tenant;

import lombok.Data;

@Data
public class MonitorRuleTenantConfigDO {
}
