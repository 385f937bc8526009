/*
 * Spring Data MongoDB repository for TenantSettings, fetching a tenant's settings by tenant id.
 */
package com.drarenor.athena.knowledgegraph.repo;

import com.drarenor.athena.knowledgegraph.domain.mechanism.TenantSettings;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantSettingsRepository extends MongoRepository<TenantSettings, String> {
    /**
     * Yields null when the tenant has no settings document.
     */
    TenantSettings findOneByTenantId(String tenantId);
}
