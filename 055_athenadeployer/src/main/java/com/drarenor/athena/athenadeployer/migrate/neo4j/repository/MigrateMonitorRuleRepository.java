/*
 * Spring Data Neo4j repository for MigrateMonitorRule entities, adding one query that selects
 * MonitorRule nodes by application namespace.
 */
package com.drarenor.athena.athenadeployer.migrate.neo4j.repository;

import com.drarenor.athena.athenadeployer.migrate.neo4j.domain.MigrateMonitorRule;

import java.util.List;

import org.springframework.data.neo4j.repository.query.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;

public interface MigrateMonitorRuleRepository extends Neo4jRepository<MigrateMonitorRule, Long> {
    /**
     * Compares athena_namespace with the bound appCode; when nothing matches, the result is an
     * empty list.
     */
    @Query("MATCH(n:MonitorRule) where n.athena_namespace=$appCode return n")
    List<MigrateMonitorRule> findByApplication(String appCode);
}
