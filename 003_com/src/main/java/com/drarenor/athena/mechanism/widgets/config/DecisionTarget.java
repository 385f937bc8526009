/*
 * Lombok data class with no fields, so its instances carry nothing.
 */
package com.drarenor.athena.mechanism.widgets.config;

import lombok.Data;

@Data
public class DecisionTarget {
}
