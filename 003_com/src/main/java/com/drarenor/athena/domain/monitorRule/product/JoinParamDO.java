/*
 * Lombok data class without fields, used as the element type of EntityMappingConfigDO.joinParams.
 */
package com.drarenor.athena.domain.monitorRule.product;

import lombok.Data;

@Data
public class JoinParamDO {
}
