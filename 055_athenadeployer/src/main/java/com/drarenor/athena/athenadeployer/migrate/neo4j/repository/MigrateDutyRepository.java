/*
 * Repository reading Duty nodes as MigrateDuty entities, either all at once or by code rather than
 * by namespace.
 */
package com.drarenor.athena.athenadeployer.migrate.neo4j.repository;

import com.drarenor.athena.athenadeployer.migrate.neo4j.domain.MigrateDuty;

import java.util.List;

import org.springframework.data.neo4j.repository.query.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;

public interface MigrateDutyRepository extends Neo4jRepository<MigrateDuty, Long> {

    /**
     * Returns a List, so every Duty node sharing the given code is included, not just one.
     */
    @Query("MATCH(duty:Duty) where duty.code=$code return duty")
    List<MigrateDuty> findByCode(String code);

    /**
     * Overrides findAll with a custom query matching every Duty node.
     */
    @Override
    @Query("MATCH(duty:Duty)  return duty")
    List<MigrateDuty> findAll();
}
