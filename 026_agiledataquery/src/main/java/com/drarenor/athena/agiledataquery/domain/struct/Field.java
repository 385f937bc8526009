/*
 * Holds no state; its Lombok-generated equals treats all instances alike.
 */
package com.drarenor.athena.agiledataquery.domain.struct;

import lombok.Data;

@Data
public class Field {
}
