/*
 * Neo4j repository for BackupRelatedObject nodes. It deletes by id string, looks up by numeric id
 * and links a relation object to a tag.
 */
package com.drarenor.athena.athena_deployer_service.neo4jbasepkg.backup.repository;

import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.backup.domain.BackupRelatedObject;

import java.util.Optional;

import org.springframework.data.neo4j.repository.query.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;

/**
 * merageTagRelation matches both ends by id and version, so the USE edge appears only when both
 * versioned nodes exist. MERGE keeps repeated calls from adding a duplicate edge.
 */
public interface BackupRelatedObjectRepository extends Neo4jRepository<BackupRelatedObject, Long> {

    /**
     * 删除节点
     * @param id
     * @return
     */
    public Long deleteById(String id);

    /**
     * 处理 删除后添加关系
     * @param relationObjectId
     * @param tagId
     */
    @Query("match (relationObject:RelationObject) where relationObject.id = $relationObjectId and relationObject.version=$relationObjectVersion " +
            "match (tag:Tag) where tag.id = $tagId and tag.version=$tagVersion " +
            "merge (relationObject)-[:USE]->(tag)")
    void merageTagRelation(Long relationObjectId, String relationObjectVersion, String tagId, String tagVersion);

    /**
     * Redeclares the inherited lookup with the same signature, so it keys on the Long id.
     */
    @Override
    Optional<BackupRelatedObject> findById(Long id);

}
