/*
 * Neo4j repository for tag nodes; it deletes them either by numeric id or by code.
 */
package com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master.repository;

import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master.domain.MasterTag;

import org.springframework.data.neo4j.repository.Neo4jRepository;

public interface MasterTagRepository extends Neo4jRepository<MasterTag, Long> {
    @Override
    void deleteById(Long tagId);

    Long deleteByCode(String tagId);
}
