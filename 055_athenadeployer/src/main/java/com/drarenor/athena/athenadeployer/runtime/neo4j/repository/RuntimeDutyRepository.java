package com.drarenor.athena.athenadeployer.runtime.neo4j.repository;

import com.drarenor.athena.athenadeployer.runtime.neo4j.domain.RuntimeDuty;

import java.util.List;

import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.data.neo4j.repository.query.Query;

/**
 * 执行体Repository
 */
public interface RuntimeDutyRepository extends Neo4jRepository<RuntimeDuty, Long> {


    /**
     * find By code
     * @param code
     * @return
     */
    @Query("MATCH(duty:Duty) where duty.code=$code return duty")
    List<RuntimeDuty> findByCode(String code);

    /**
     * find all
     * @return
     */
    @Override
    @Query("MATCH(duty:Duty)  return duty")
    List<RuntimeDuty> findAll();
}
