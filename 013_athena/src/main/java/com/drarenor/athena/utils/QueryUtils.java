/*
 * Builds single-field equality queries for Mongo, either on the _id key or on actionId.
 */
package com.drarenor.athena.utils;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class QueryUtils {

    public static Query findById(Object id) {
        return new Query(Criteria.where("_id").is(id));
    }

    public static Query findByActionId(String actionId) {
        return new Query(Criteria.where("actionId").is(actionId));
    }
}
