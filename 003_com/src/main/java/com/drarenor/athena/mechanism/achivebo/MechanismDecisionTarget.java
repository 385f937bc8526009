/*
 * Lombok data class with no fields, so its instances carry nothing.
 */
package com.drarenor.athena.mechanism.achivebo;

import lombok.Data;

@Data
public class MechanismDecisionTarget {
}
