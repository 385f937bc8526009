/*
 * Neo4j repository for app nodes; it finds an app by code and links tenants to an app through a
 * USE relationship.
 */
package com.drarenor.athena.athena_deployer_service.neo4jbasepkg.backup.repository;

import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.backup.domain.BackupAppEntity;

import java.util.List;

import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.data.neo4j.repository.query.Query;

public interface BackupAppEntityRepository extends Neo4jRepository<BackupAppEntity, String> {

    BackupAppEntity findByCode(String code);

    /**
     * MERGE adds the USE edge only where none exists, so repeated calls add no duplicates;
     * unmatched tenant ids or an unknown code change nothing.
     */
    @Query("match(t:TenantEntity) where t.tenantId in $tenantIds " +
            "match(app:AppEntity) where app.code = $application " +
            "merge (t)-[:USE]->(app)")
    void mergeRelation(List<String> tenantIds, String application);
}
