/*
 * Spring Data Neo4j repository for MigrateDataField entities, with one added query that selects
 * DataField nodes by application namespace.
 */
package com.drarenor.athena.athenadeployer.migrate.neo4j.repository;

import com.drarenor.athena.athenadeployer.migrate.neo4j.domain.MigrateDataField;

import java.util.List;

import org.springframework.data.neo4j.repository.query.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;

public interface MigrateDataFieldRepository extends Neo4jRepository<MigrateDataField, Long> {
    /**
     * Equality on athena_namespace against the bound appCode; no matching node yields an empty
     * list.
     */
    @Query("MATCH(n:DataField) where n.athena_namespace=$appCode return n")
    List<MigrateDataField> findByApplication(String appCode);
}
