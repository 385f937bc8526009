/*
 * Fieldless serializable request bean; @Data contributes equals, hashCode and toString but no
 * accessors.
 */
package com.drarenor.athena.adt.domain.dto.schema;

import lombok.Data;

import java.io.Serializable;

@Data
public class SchemaAnalysisAttributionReqDTO implements Serializable {


}
