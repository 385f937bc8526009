/*
 * Spring Data Neo4j repository for AdTagDesign entities, using only inherited CRUD methods keyed
 * by Long ids.
 */
package com.drarenor.athena.athenadeployer.tenantdesigner.neo4j.repository;

import com.drarenor.athena.athenadeployer.tenantdesigner.neo4j.domain.AdTagDesign;

import org.springframework.data.neo4j.repository.Neo4jRepository;

public interface AdTagDesignRepository extends Neo4jRepository<AdTagDesign, Long> {

}
