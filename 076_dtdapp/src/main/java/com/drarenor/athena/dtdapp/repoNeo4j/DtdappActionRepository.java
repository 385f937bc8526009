/*
 * Spring Data Neo4j repository for Action nodes with Long ids, adding a lookup by actionId.
 */
package com.drarenor.athena.dtdapp.repoNeo4j;

import com.drarenor.athena.dtdapp.pojo.neo4j.Action;

import java.util.List;

import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface DtdappActionRepository extends Neo4jRepository<Action,Long> {

    /**
     * The query comes from the method name, and every matching node is returned as a list.
     */
    List<Action> findByActionId(String actionId);


}
