/*
 * Holds no state; its Lombok-generated equals treats all instances alike.
 */
package com.drarenor.athena.agiledataquery.dto;

import lombok.Data;

@Data
public class ApplicationRelationQueryDTO {
}
