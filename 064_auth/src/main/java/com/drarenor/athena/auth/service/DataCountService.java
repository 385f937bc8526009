/*
 * Counts documents in a tenant's named MongoDB collection that match a Spring Data criteria.
 */
package com.drarenor.athena.auth.service;

import org.springframework.data.mongodb.core.query.Criteria;

public interface DataCountService {

    /**
     * mongoDB查询条数。
     */
    Long count(String tenantId, String collectionName, Criteria query);

}
