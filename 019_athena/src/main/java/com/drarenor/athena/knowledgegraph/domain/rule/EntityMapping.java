/*
 * Declares an empty Lombok @Data type that keeps no state.
 */
package com.drarenor.athena.knowledgegraph.domain.rule;

import lombok.Data;

@Data
public class EntityMapping {
}
