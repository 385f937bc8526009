/*
 * Lombok data class with no fields, so instances carry no state.
 */
package com.drarenor.athena.domain.monitorRule;

import lombok.Data;

@Data
public class MonitorRuleProduct {
}
