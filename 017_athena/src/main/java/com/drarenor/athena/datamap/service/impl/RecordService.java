package com.drarenor.athena.datamap.service.impl;

import com.drarenor.athena.kg.activity.Activity;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class RecordService {

    @Autowired
    @Qualifier("kgSystem")
    MongoTemplate mongoTemplate;

    @Autowired
    @Qualifier("kgTenant")
    MongoTemplate mongoTemplateTenant;

    /**
     * 租户自己的活动定义优先，否则取系统的
     */
    public Activity findBetterActivity(String tenantId, String code, String version) {
        // The tenant store is searched first, for an exact match on this tenant.
        Query tenantQuery = Query.query(Criteria.where("code").is(code).and("version").is(version).and("tenantId").is(tenantId));
        Activity activity = mongoTemplateTenant.findOne(tenantQuery, Activity.class, "activity");
        if (activity != null) {
            return activity;
        }
        // The fallback in the system store accepts this tenant's id, SYSTEM, or a null or missing
        // tenantId. When several match, findOne returns whichever comes first.
        Query query = Query.query(Criteria.where("code").is(code).and("version").is(version).and("tenantId").in(Arrays.asList(tenantId, "SYSTEM", null)));
        return mongoTemplate.findOne(query, Activity.class, "activity");
    }
}
