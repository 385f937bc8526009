/*
 * Spring Data Neo4j repository of ActivityOld nodes with Long ids, offering only the inherited
 * CRUD methods.
 */
package com.drarenor.athena.repository.neo4j;

import com.drarenor.athena.knowledgegraph.domain.ActivityOld;

import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface Activity2Repository extends Neo4jRepository<ActivityOld, Long> {
}
