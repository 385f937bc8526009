/*
 * Declares no fields, so @Data adds only equals, hashCode and toString.
 */
package com.drarenor.athena.athenadeployer.migrate.neo4j.domain;

import lombok.Data;

@Data
public class MigrateDataField {
}
