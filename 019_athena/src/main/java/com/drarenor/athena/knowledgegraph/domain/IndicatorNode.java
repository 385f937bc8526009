/*
 * An indicator stored as a Neo4j node that can consist of other indicator nodes through ConsistsOf
 * relationships. The OGM saves those linked nodes as a graph.
 */
package com.drarenor.athena.knowledgegraph.domain;

import java.util.ArrayList;
import java.util.List;
import lombok.Data;
import org.neo4j.ogm.annotation.GeneratedValue;
import org.neo4j.ogm.annotation.Id;
import org.neo4j.ogm.annotation.NodeEntity;
import org.neo4j.ogm.annotation.Relationship;

@Data
@NodeEntity
public class IndicatorNode {

    /**
     * Assigned by the database on save; null on nodes not yet stored.
     */
    @Id
    @GeneratedValue
    private Long id;

    private String indicatorId;

    private String group;

    private String unit;

    private String name;

    private Boolean featureSelection;

    private String tendency;

    @Relationship(type = "ConsistsOf")
    private List<IndicatorNode> consistsOf;

    /**
     * Creates the list on first use, so a node without children can still gain one; the same child
     * can be added twice.
     */
    public void addRelation(IndicatorNode child) {
        if (consistsOf == null) {
            consistsOf = new ArrayList<>();
        }
        consistsOf.add(child);
    }
}
