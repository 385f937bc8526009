/*
 * Declares a Lombok @Data type with no fields and no state.
 */
package com.drarenor.athena.knowledgegraph.dto;

import lombok.Data;

@Data
public class ConditionScopeDTO {
}
