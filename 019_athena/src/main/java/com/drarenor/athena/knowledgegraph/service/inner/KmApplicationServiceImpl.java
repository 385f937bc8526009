/*
 * Reads applications and their relations from the system Mongo store by version. It finds one
 * system-level application by code and version, and lists the distinct codes of relations of a
 * given type that belong to an app version.
 */
package com.drarenor.athena.knowledgegraph.service.inner;

import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.kmservice.service.KmApplicationService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Applications and their relations of the knowledge graph, by version.
 */
@Service
public class KmApplicationServiceImpl implements KmApplicationService {

    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate mongoTemplate;

    @Override
    public Application applicationByCodeAndVersion(String applicationCode, String applicationVersion) {
        // tenantId must be "SYSTEM" or null, and null also matches a missing field, so
        // tenant-specific documents are excluded. findOne gives the first match, or null when
        // there is none.
        Query query = Query.query(Criteria.where("code").is(applicationCode).and("version").is(applicationVersion)
                .and("tenantId").in(Arrays.asList("SYSTEM", null)));
        return mongoTemplate.findOne(query, Application.class);
    }

    @Override
    public List<String> getCodeByTypeAndAppCodeAndVersion(String appType, String appCode, String appVersion) {
        Query query = Query.query(Criteria.where("type").is(appType).and("appCode").is(appCode).and("version").is(appVersion));
        // Codes are kept once each, in order of first appearance; an empty list is returned when
        // nothing matches.
        return mongoTemplate.find(query, ApplicationRelation.class).stream()
                .map(ApplicationRelation::getCode).distinct().collect(Collectors.toList());
    }
}
