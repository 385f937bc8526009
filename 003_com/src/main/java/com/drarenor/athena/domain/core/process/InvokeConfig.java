/*
 * Fieldless @Data type, so every pair of instances compares equal.
 */
package com.drarenor.athena.domain.core.process;

import lombok.Data;

@Data
public class InvokeConfig {
}
