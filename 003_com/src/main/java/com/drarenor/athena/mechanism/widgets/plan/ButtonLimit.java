/*
 * Lombok data class with no fields, so its instances carry nothing.
 */
package com.drarenor.athena.mechanism.widgets.plan;

import lombok.Data;

@Data
public class ButtonLimit {
}
