/*
 * Repository mapping Activity nodes to ActivityDesign entities: lists them all or by namespace,
 * and removes system-tenant ones for an application.
 */
package com.drarenor.athena.athenadeployer.tenantdesigner.neo4j.repository;

import com.drarenor.athena.athenadeployer.tenantdesigner.neo4j.domain.ActivityDesign;

import java.util.List;

import org.springframework.data.neo4j.repository.query.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;

public interface ActivityDesignRepository extends Neo4jRepository<ActivityDesign, Long> {
    /**
     * Custom findAll matching every Activity node, the same label the migration repository reads.
     */
    @Override
    @Query("MATCH(n:Activity)  return n")
    List<ActivityDesign> findAll();

    /**
     * Filters on athena_namespace, while the delete query below filters on the separate nameSpace
     * property.
     */
    @Query("MATCH(n:Activity) where n.athena_namespace=$appCode return n")
    List<ActivityDesign> findByApplication(String appCode);

    /**
     * Detach delete also removes the nodes' relationships; only nodes with tenantId SYSTEM and
     * matching nameSpace are deleted.
     */
    @Query("MATCH(n:Activity) where n.tenantId='SYSTEM' and n.nameSpace=$application detach delete n")
    void deleteSystemDataByApplication(String application);
}
