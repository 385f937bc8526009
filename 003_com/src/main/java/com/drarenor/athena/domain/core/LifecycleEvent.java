/*
 * Fieldless @Data type, so every pair of instances compares equal.
 */
package com.drarenor.athena.domain.core;

import lombok.Data;

@Data
public class LifecycleEvent {
}
