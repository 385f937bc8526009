/*
 * Spring Data Neo4j repository for Duty nodes with Long ids.
 */
package com.drarenor.athena.repository.neo4j;

import com.drarenor.athena.kg.domain.Duty;

import org.springframework.data.neo4j.repository.Neo4jRepository;

public interface DutyRepository extends Neo4jRepository<Duty,Long> {


    /**
     * Derived query; yields null when no Duty matches.
     */
    Duty findOneByCode(String code);

    /**
     * delete by code.
     * */
    Long deleteByCode(String code);

}
