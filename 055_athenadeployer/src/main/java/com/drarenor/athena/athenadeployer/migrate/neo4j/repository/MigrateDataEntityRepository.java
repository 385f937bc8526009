/*
 * Spring Data Neo4j repository for MigrateDataEntity entities, adding a lookup that selects
 * DataEntity nodes belonging to one application namespace.
 */
package com.drarenor.athena.athenadeployer.migrate.neo4j.repository;

import com.drarenor.athena.athenadeployer.migrate.neo4j.domain.MigrateDataEntity;

import java.util.List;

import org.springframework.data.neo4j.repository.query.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;

public interface MigrateDataEntityRepository extends Neo4jRepository<MigrateDataEntity, Long> {
    /**
     * Binds appCode as a Cypher parameter and compares it with athena_namespace; unmatched codes
     * give an empty list.
     */
    @Query("MATCH(n:DataEntity) where n.athena_namespace=$appCode return n")
    List<MigrateDataEntity> findByApplication(String appCode);
}
