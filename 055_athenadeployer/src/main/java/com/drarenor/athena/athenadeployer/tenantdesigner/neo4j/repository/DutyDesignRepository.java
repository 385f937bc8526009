/*
 * Repository mapping Duty nodes to DutyDesign entities, reading the same label as
 * MigrateDutyRepository, either all or by code.
 */
package com.drarenor.athena.athenadeployer.tenantdesigner.neo4j.repository;

import com.drarenor.athena.athenadeployer.tenantdesigner.neo4j.domain.DutyDesign;

import java.util.List;

import org.springframework.data.neo4j.repository.query.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;

public interface DutyDesignRepository extends Neo4jRepository<DutyDesign, Long> {

    /**
     * Any number of Duty nodes can share a code, so all matches come back in the list.
     */
    @Query("MATCH(duty:Duty) where duty.code=$code return duty")
    List<DutyDesign> findByCode(String code);

    /**
     * Overrides the inherited findAll with a query that returns every Duty node.
     */
    @Override
    @Query("MATCH(duty:Duty)  return duty")
    List<DutyDesign> findAll();
}
