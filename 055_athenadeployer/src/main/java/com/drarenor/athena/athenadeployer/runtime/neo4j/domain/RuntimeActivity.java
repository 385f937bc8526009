/*
 * Maps to Neo4j nodes labeled Activity, with a code, a graph id and action labels; equals and
 * hashCode also compare the inherited neo4jId.
 */
package com.drarenor.athena.athenadeployer.runtime.neo4j.domain;

import java.util.List;
import lombok.EqualsAndHashCode;
import org.springframework.data.neo4j.core.schema.Node;
import lombok.Data;

@Node("Activity")
@Data
@EqualsAndHashCode(callSuper = true)
public class RuntimeActivity extends DomainEntity {
    private String code;
    private List<String> actionLabels;
    private String graphId;
}
