/*
 * Records each app-link access of the signed-in user as a MongoDB document and reads back the apps
 * that user opened most recently. access inserts a new document on every call, so repeated opens
 * of one app pile up as separate rows. getLatestAccesses folds those rows together, keeping the
 * newest accessTime per appId. Both methods take tenant and user from the auth context, so they
 * need a signed-in request.
 */
package com.drarenor.athena.semc.mapper.mongo;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Repository;

import lombok.RequiredArgsConstructor;

/**
 * Link accesses of the users, kept in MongoDB; the latest accesses are grouped by app id (_id).
 */
@Repository
@RequiredArgsConstructor
public class AppLinkMongoMapper {

    private static final String COLLECTION = "app_link_access";

    /**
     * Caps the aggregation output, so at most ten distinct apps come back.
     */
    private static final int LATEST_COUNT = 10;

    private final MongoTemplate mongoTemplate;

    public void access(String appId) {
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        Document document = new Document("appId", appId)
                .append("tenantId", user.getTenantId())
                .append("userId", user.getUserId())
                .append("accessTime", new Date());
        mongoTemplate.insert(document, COLLECTION);
    }

    @SuppressWarnings("rawtypes")
    public List<Map> getLatestAccesses() {
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        // The stage order matters. match first narrows the rows to this tenant and user. group
        // then keeps one row per appId with its newest time, and sort with limit picks the ten
        // newest of those. E.g. app A opened at times 1 and 3 and app B at time 2 give A(3), then
        // B(2).
        Aggregation aggregation = Aggregation.newAggregation(
                Aggregation.match(Criteria.where("tenantId").is(user.getTenantId()).and("userId").is(user.getUserId())),
                Aggregation.group("appId").max("accessTime").as("accessTime"),
                Aggregation.sort(Sort.Direction.DESC, "accessTime"),
                Aggregation.limit(LATEST_COUNT));
        return mongoTemplate.aggregate(aggregation, COLLECTION, Map.class).getMappedResults();
    }
}
