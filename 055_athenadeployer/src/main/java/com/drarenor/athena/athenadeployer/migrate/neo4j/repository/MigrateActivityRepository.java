/*
 * Repository that reads Activity nodes as MigrateActivity entities, either all at once, by
 * namespace, or narrowed to one statement category.
 */
package com.drarenor.athena.athenadeployer.migrate.neo4j.repository;

import com.drarenor.athena.athenadeployer.migrate.neo4j.domain.MigrateActivity;

import java.util.List;

import org.springframework.data.neo4j.repository.query.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;

public interface MigrateActivityRepository extends Neo4jRepository<MigrateActivity, Long> {
    /**
     * Replaces the inherited findAll with a Cypher query that matches every Activity node,
     * whatever its namespace.
     */
    @Override
    @Query("MATCH(n:Activity)  return n")
    List<MigrateActivity> findAll();

    @Query("MATCH(n:Activity) where n.athena_namespace=$appCode return n")
    List<MigrateActivity> findByApplication(String appCode);

    /**
     * Same namespace filter as findByApplication, plus exact, case-sensitive matches on pattern
     * STATEMENT and category ABI-STATEMENT.
     */
    @Query("MATCH(n:Activity) where n.pattern = 'STATEMENT' and n.category = 'ABI-STATEMENT' and n.athena_namespace=$appCode return n")
    List<MigrateActivity> findAbiStetementByApplication(String appCode);
}
