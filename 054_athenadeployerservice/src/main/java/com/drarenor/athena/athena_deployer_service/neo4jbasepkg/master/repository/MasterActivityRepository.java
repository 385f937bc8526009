/*
 * Neo4j repository for activity nodes; it deletes or finds them by code and links tenants to one
 * activity version through an ACTIVITY relationship.
 */
package com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master.repository;

import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master.domain.MasterActivity;

import java.util.List;

import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.data.neo4j.repository.query.Query;

public interface MasterActivityRepository extends Neo4jRepository<MasterActivity, Long>{

    /**
     * This is a derived delete on the code property, and the Long it returns is the number of
     * nodes removed.
     */
    Long deleteByCode(String activityId);

    /**
     * Only an activity whose code and version both match gets linked, and MERGE keeps a single
     * ACTIVITY edge per tenant.
     */
    @Query("match (te:TenantEntity) where te.tenantId in $tenantIds " +
            "match (activity:Activity) where activity.code = $code and activity.version=$version " +
            "merge (te)-[:ACTIVITY]->(activity)")
    void mergeRelation(List<String> tenantIds, String code, String version, String application);

    MasterActivity findByCode(String activityId);
}
