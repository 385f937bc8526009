/*
 * Lombok-annotated class without fields, carrying no values.
 */
package com.drarenor.athena.datamap.povo.meta;

import lombok.Data;

@Data
public class MetaResponse {
}
