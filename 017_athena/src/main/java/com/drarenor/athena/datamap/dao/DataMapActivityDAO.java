/*
 * Reads activity definitions from the activity collection through the MongoTemplate qualified as
 * kgSystem.
 */
package com.drarenor.athena.datamap.dao;

import com.drarenor.athena.kg.activity.Activity;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Reads activity definitions of the system knowledge-graph store.
 */
@Repository
public class DataMapActivityDAO {

    @Autowired
    @Qualifier("kgSystem")
    private MongoTemplate mongoTemplateSystem;

    public List<Activity> getActivityByCodeAndVersion(String code, String version, String tenantId) {
        // Matches code and version together with a tenant that is the given one, SYSTEM, or null
        // or absent, so system-wide definitions are returned next to the tenant's own.
        Criteria criteria = Criteria.where("code").is(code)
                .and("version").is(version)
                .and("tenantId").in(Arrays.asList(tenantId, "SYSTEM", null));
        // No sort is applied, so the order of several matching documents is up to the store.
        return mongoTemplateSystem.find(Query.query(criteria), Activity.class, "activity");
    }
}
