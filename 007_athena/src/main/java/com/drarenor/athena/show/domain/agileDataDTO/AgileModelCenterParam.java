/*
 * Lombok @Data type with no declared fields or state.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

@Data
public class AgileModelCenterParam {
}
