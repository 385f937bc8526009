/*
 * Spring Data Neo4j repository that loads Scene nodes by code.
 */
package com.drarenor.athena.repository.neo4j;

import com.drarenor.athena.knowledgegraph.domain.triples.Scene;

import java.util.List;

import org.springframework.data.neo4j.annotation.Depth;
import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TriplesRepository extends Neo4jRepository<Scene, Long> {
    /**
     * Depth -1 loads each scene together with its whole reachable subgraph, which may be large.
     */
    @Depth(-1)
    List<Scene> findAllByCode(String code);
}
