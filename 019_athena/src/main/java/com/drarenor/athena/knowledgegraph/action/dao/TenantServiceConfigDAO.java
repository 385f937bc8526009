/*
 * Reads a tenant's configuration for one service through the MongoTemplate qualified
 * knowledgegraphSystem.
 */
package com.drarenor.athena.knowledgegraph.action.dao;

import com.drarenor.athena.knowledgegraph.domain.rule.TenantServiceConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class TenantServiceConfigDAO {

    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    public TenantServiceConfig findTenantServiceConfig(String tenantId, String serviceName) {
        // Both tenantId and serviceName must match. findOne gives null when nothing matches and
        // the first document when several do, so callers must handle null.
        return mongoTemplate.findOne(Query.query(Criteria.where("tenantId").is(tenantId).and("serviceName").is(serviceName)),
                TenantServiceConfig.class);
    }
}
