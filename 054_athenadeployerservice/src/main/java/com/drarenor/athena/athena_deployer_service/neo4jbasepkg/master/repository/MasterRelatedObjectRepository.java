/*
 * Neo4j repository for related-object nodes; it deletes or loads them by id and links a related
 * object version to a tag version.
 */
package com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master.repository;

import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master.domain.MasterRelatedObject;

import java.util.Optional;

import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.data.neo4j.repository.query.Query;

public interface MasterRelatedObjectRepository extends Neo4jRepository<MasterRelatedObject, Long> {

    /**
     * This overload takes a String id and is a derived delete, so it returns the count of removed
     * nodes.
     */
    Long deleteById(String relatedObjectId);

    /**
     * Both ends are matched on id plus version, so only that exact related-object version gets
     * linked to that exact tag version; if either node is missing, no USE edge is made.
     */
    @Query("match (relationObject:RelatedObject) where relationObject.id = $relationObjectId and relationObject.version=$relationObjectVersion " +
            "match (tag:Tag) where tag.id = $tagId and tag.version=$tagVersion " +
            "merge (relationObject)-[:USE]->(tag)")
    void merageTagRelation(Long relationObjectId, String relationObjectVersion, String tagId, String tagVersion);

    @Override
    Optional<MasterRelatedObject> findById(Long id);
}
