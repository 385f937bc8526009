/*
 * Spring Data Neo4j repository for IndicatorNode trees that are linked by ConsistsOf
 * relationships.
 */
package com.drarenor.athena.repository.neo4j;

import com.drarenor.athena.knowledgegraph.domain.IndicatorNode;

import java.util.List;

import org.springframework.data.neo4j.annotation.Depth;
import org.springframework.data.neo4j.annotation.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;

public interface IndicatorRepository extends Neo4jRepository<IndicatorNode,Long> {

    /**
     * Depth -1 loads each matched node with everything reachable from it.
     */
    @Depth(-1)
    List<IndicatorNode> findAllByIndicatorIdIn(List<String> indicatorId);

    /**
     * A root is a node with no incoming ConsistsOf; the optional match leaves s null exactly then.
     */
    @Query("match (a:IndicatorNode)\n" +
            "optional match (n:IndicatorNode)-[s:ConsistsOf]->(a) \n" +
            "with s,a\n" +
            "where s is NULL return a")
    List<IndicatorNode> findRootIndicatorNodes();
}
