/*
 * Maps Neo4j nodes labelled ActivityDesign to DomainEntity with no extra fields; Lombok equality
 * and hashing also cover inherited fields.
 */
package com.drarenor.athena.athenadeployer.tenantdesigner.neo4j.domain;

import java.util.List;
import com.drarenor.athena.athenadeployer.runtime.neo4j.domain.DomainEntity;
import lombok.EqualsAndHashCode;
import org.springframework.data.neo4j.core.schema.Node;
import lombok.Data;

@Node("ActivityDesign")
@Data
@EqualsAndHashCode(callSuper = true)
public class ActivityDesign extends DomainEntity {
}
