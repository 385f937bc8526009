/*
 * Holds no state; its Lombok-generated equals treats all instances alike.
 */
package com.drarenor.athena.agiledataquery.domain.definition;

import lombok.Data;

@Data
public class OpenWindowDefinition {
}
