/*
 * Fieldless class; Lombok's @Data gives it only equals, hashCode and toString.
 */
package com.drarenor.athena.agiledataquery.synonym.dto;

import lombok.Data;

@Data
public class MongoBaseDto {
}
