/*
 * Wraps MongoDB access in methods that take the MongoTemplate to use, so the caller chooses the
 * database for each call.
 */
package com.drarenor.athena.atdm.action.gateway;

import java.util.List;
import java.util.Map;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public interface MongodbService {

    /***
     * Generate collection locks
     * @param espRequestWorkItemTemplate
     * @param collectionName
     * @param lock
     */
    void createCollectionLock(MongoTemplate espRequestWorkItemTemplate, String collectionName, Map<String, Object> lock);

    void insert(MongoTemplate espRequestWorkItemTemplate, Map report, String collectionName);

    void updateFirst(MongoTemplate espRequestWorkItemTemplate, String collectionName, Query referenceQuery, Update update);

    /**
     * Takes a tenant id along with the query and returns raw maps; AsaCallbackService reads the
     * first of them as a request record.
     */
    List<Map> query(MongoTemplate template, String tenantId, Query query);
}
