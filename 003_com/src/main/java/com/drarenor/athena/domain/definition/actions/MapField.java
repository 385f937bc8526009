/*
 * Fieldless @Data type, so every pair of instances compares equal.
 */
package com.drarenor.athena.domain.definition.actions;

import lombok.Data;

@Data
public class MapField {
}
