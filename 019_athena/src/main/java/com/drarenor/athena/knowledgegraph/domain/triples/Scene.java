/*
 * Neo4j OGM node entity extending DomainEntity; callSuper makes equals and hashCode include the
 * superclass fields.
 */
package com.drarenor.athena.knowledgegraph.domain.triples;

import com.drarenor.athena.kg.domain.DomainEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;
import org.neo4j.ogm.annotation.NodeEntity;

@Data
@NodeEntity
@EqualsAndHashCode(callSuper = true)
public class Scene extends DomainEntity {
}
