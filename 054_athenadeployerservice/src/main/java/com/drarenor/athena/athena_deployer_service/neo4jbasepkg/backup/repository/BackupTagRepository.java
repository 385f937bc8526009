/*
 * Neo4j repository for BackupTag nodes, deleting them by numeric id or by code.
 */
package com.drarenor.athena.athena_deployer_service.neo4jbasepkg.backup.repository;

import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.backup.domain.BackupTag;

import org.springframework.data.neo4j.repository.Neo4jRepository;

public interface BackupTagRepository extends Neo4jRepository<BackupTag, Long> {

    /**
     * 删除节点
     * @param id
     */
    @Override
    public void deleteById(Long id);

    /**
     * Derived delete; the returned Long is the count of nodes removed with that code.
     */
    public Long deleteByCode(String Code);

}
