/*
 * Neo4j node carrying only CodedEntity's fields, reached from MechanismTemplate through
 * "Contains".
 */
package com.drarenor.athena.knowledgegraph.domain;

import com.drarenor.athena.kg.domain.CodedEntity;

import lombok.Data;
import org.neo4j.ogm.annotation.NodeEntity;

@Data
@NodeEntity
public class MechanismVariable extends CodedEntity {
}
