/*
 * Spring Data Neo4j repository for MigrateAction entities, adding one Cypher lookup by application
 * namespace to the inherited CRUD methods.
 */
package com.drarenor.athena.athenadeployer.migrate.neo4j.repository;

import com.drarenor.athena.athenadeployer.migrate.neo4j.domain.MigrateAction;

import java.util.List;

import org.springframework.data.neo4j.repository.query.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;

public interface MigrateActionRepository extends Neo4jRepository<MigrateAction, Long> {
    /**
     * Matches Action nodes whose athena_namespace equals appCode; no match returns an empty list.
     */
    @Query("MATCH(n:Action) where n.athena_namespace=$appCode return n")
    List<MigrateAction> findByApplication(String appCode);
}
