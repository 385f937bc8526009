/*
 * Element type of EntityMappingConfigDO's join list; it declares no fields.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule.product;

import lombok.Data;

@Data
public class JoinParamDO {
}
