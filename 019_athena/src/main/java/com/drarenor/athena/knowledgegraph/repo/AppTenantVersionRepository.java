/*
 * Spring Data MongoDB repository for AppTenantVersion documents with String ids, plus a lookup by
 * tenant and app code.
 */
package com.drarenor.athena.knowledgegraph.repo;

import com.drarenor.athena.knowledgegraph.domain.application.AppTenantVersion;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface AppTenantVersionRepository extends MongoRepository<AppTenantVersion, String> {
    AppTenantVersion findOneByTenantIdAndAppCode(String tenantId, String appCode);
}
