/*
 * Holds no state; its Lombok-generated equals treats all instances alike.
 */
package com.drarenor.athena.agiledataquery.domain.common;

import lombok.Data;

@Data
public class EntityRef {
}
