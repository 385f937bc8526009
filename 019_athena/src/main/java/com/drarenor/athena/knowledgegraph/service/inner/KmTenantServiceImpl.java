/*
 * Reads and writes tenant records and per-service tenant configs through the MongoTemplate
 * qualified as knowledgegraphSystem. Tenants are looked up by tenantId in the tenantEntity
 * collection. Service configs are keyed by the tenantId and serviceName pair, and one shared query
 * builder gives find, upsert and remove the same key. getTenantServiceConfigByServiceName takes
 * the tenant from the current request context and hands off to findTenantServiceConfig.
 */
package com.drarenor.athena.knowledgegraph.service.inner;

import com.drarenor.athena.domain.core.tenant.TenantEntity;
import com.drarenor.athena.kg.monitorRule.TenantServiceConfig;
import com.drarenor.athena.kmservice.service.KmTenantService;
import com.drarenor.athena.kmservice.utils.ServiceUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

/**
 * Tenants of the knowledge graph and their per-service configs, kept in the system database.
 */
@Service
public class KmTenantServiceImpl implements KmTenantService {

    /**
     * Version reported when the tenant record is missing or has no version.
     */
    private static final String DEFAULT_VERSION = "2.0";

    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate mongoTemplate;

    @Override
    public TenantEntity getTenant(String tenantId) {
        // findOne returns the first match, or null when no tenant has this id.
        return mongoTemplate.findOne(Query.query(Criteria.where("tenantId").is(tenantId)), TenantEntity.class, "tenantEntity");
    }

    @Override
    public String getTenantVersion(String tenantId) {
        TenantEntity tenant = getTenant(tenantId);
        // Both a missing tenant and a stored null version give "2.0".
        return tenant == null || tenant.getVersion() == null ? DEFAULT_VERSION : tenant.getVersion();
    }

    @Override
    public TenantServiceConfig getTenantServiceConfigByServiceName(String serviceName) {
        return findTenantServiceConfig(ServiceUtils.getTenantId(), serviceName);
    }

    @Override
    public TenantServiceConfig findTenantServiceConfig(String tenantId, String serviceName) {
        // Unlike getTenant, no collection name is passed, so the collection comes from
        // TenantServiceConfig's mapping.
        return mongoTemplate.findOne(query(tenantId, serviceName), TenantServiceConfig.class);
    }

    @Override
    public void addTenantServiceConfig(String tenantId, String serviceName, String rule) {
        // MongoTemplate.upsert changes the rule of the first document for the pair. If none
        // exists, it inserts one holding tenantId and serviceName from the query's equality
        // criteria plus the rule.
        mongoTemplate.upsert(query(tenantId, serviceName), Update.update("rule", rule), TenantServiceConfig.class);
    }

    @Override
    public void removeTenantServiceConfig(String tenantId, String serviceName) {
        // Deletes every document with this tenantId and serviceName, not just the first.
        mongoTemplate.remove(query(tenantId, serviceName), TenantServiceConfig.class);
    }

    private Query query(String tenantId, String serviceName) {
        return Query.query(Criteria.where("tenantId").is(tenantId).and("serviceName").is(serviceName));
    }
}
