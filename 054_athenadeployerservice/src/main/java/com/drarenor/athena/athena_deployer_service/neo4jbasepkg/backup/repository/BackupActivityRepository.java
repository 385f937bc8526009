/*
 * Neo4j repository for BackupActivity nodes. It offers a derived delete by code and one Cypher
 * query that links tenants to an activity.
 */
package com.drarenor.athena.athena_deployer_service.neo4jbasepkg.backup.repository;

import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.backup.domain.BackupActivity;

import java.util.List;

import org.springframework.data.neo4j.repository.query.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;

/**
 * mergeRelation uses MERGE, so rerunning it for the same tenants, code and version adds no second
 * ACTIVITY edge. Tenant ids without a TenantEntity, or a code and version with no Activity, simply
 * produce no edge.
 */
public interface BackupActivityRepository extends Neo4jRepository<BackupActivity, Long> {

    /**
     * 删除节点
     * @param code
     * @return
     */
    public Long deleteByCode(String code);

    /**
     * 与租户节点建立联系
     *
     * @param tenantIds
     * @param code
     * @param version
     * @param tenantField
     */
    @Query("match (te:TenantEntity) where te.tenantId in $tenantIds " +
            "match (activity:Activity) where activity.code = $code and activity.version=$version " +
            "merge (te)-[:ACTIVITY]->(activity)")
    void mergeRelation(List<String> tenantIds, String code, String version, String tenantField);

}
