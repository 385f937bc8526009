/*
 * Fieldless @Data type, so every pair of instances compares equal.
 */
package com.drarenor.athena.domain.generic;

import lombok.Data;

@Data
public class MergeRule {
}
