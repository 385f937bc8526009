/*
 * Empty Lombok data class; with no fields, it has no getters or setters.
 */
package com.drarenor.athena.domain.neo4j;

import lombok.Data;

@Data
public class TenantEntity {
}
