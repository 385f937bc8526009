/*
 * Maps to Neo4j nodes labeled Duty and adds no properties, so equality rests on the inherited
 * neo4jId alone.
 */
package com.drarenor.athena.athenadeployer.runtime.neo4j.domain;

import java.util.List;
import lombok.EqualsAndHashCode;
import org.springframework.data.neo4j.core.schema.Node;
import lombok.Data;

@Node("Duty")
@Data
@EqualsAndHashCode(callSuper = true)
public class RuntimeDuty extends DomainEntity {
}
