/*
 * Maps a Neo4j node whose outgoing "Contains" relationships lead to its mechanism variables and
 * monitor rules, with Lombok generating accessors, equals and hashCode.
 */
package com.drarenor.athena.knowledgegraph.domain;

import com.drarenor.athena.kg.domain.CodedEntity;

import java.util.List;

import lombok.Data;
import org.neo4j.ogm.annotation.NodeEntity;
import org.neo4j.ogm.annotation.Relationship;

@Data
@NodeEntity
public class MechanismTemplate extends CodedEntity {
    /**
     * Both lists share the "Contains" type, so the end node's class separates them.
     */
    @Relationship(type = "Contains")
    private List<MechanismVariable> variableList;
    @Relationship(type = "Contains")
    private List<MonitorRule> rules;
}
