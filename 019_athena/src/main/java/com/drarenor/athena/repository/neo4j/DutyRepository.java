/*
 * Spring Data derived queries on Duty nodes by code: fetch one, and delete with the removed count
 * returned.
 */
package com.drarenor.athena.repository.neo4j;

import com.drarenor.athena.knowledgegraph.domain.Duty;

import org.springframework.data.neo4j.repository.Neo4jRepository;

public interface DutyRepository extends Neo4jRepository<Duty, Long> {
    Duty findOneByCode(String code);

    Long deleteByCode(String code);
}
