/*
 * Neo4j repository for app nodes; it finds an app by code and attaches tenants to it with a USE
 * relationship.
 */
package com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master.repository;

import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master.domain.MasterAppEntity;

import java.util.List;

import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.data.neo4j.repository.query.Query;

public interface MasterAppEntityRepository extends Neo4jRepository<MasterAppEntity, String> {


    MasterAppEntity findByCode(String code);

    /**
     * Each tenant whose tenantId is in the list gets one USE edge to the app with that code, and
     * MERGE skips edges that already exist.
     */
    @Query("match(t:TenantEntity) where t.tenantId in $tenantIds " +
            "match(app:AppEntity) where app.code = $application " +
            "merge (t)-[:USE]->(app)")
    void mergeRelation(List<String> tenantIds, String application);
}
