/*
 * Looks up a tenant's licence key in the tenantLicenseKey collection through the MongoTemplate
 * qualified knowledgegraphSystem.
 */
package com.drarenor.athena.knowledgegraph.app;

import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

/**
 * The licence key stored per tenant.
 */
@Component
public class LicenseKeyManager {

    private static final String COLLECTION = "tenantLicenseKey";

    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    public String getDirectLicenseKeyCanNull(String tenantId) {
        Document doc = mongoTemplate.findOne(Query.query(Criteria.where("tenantId").is(tenantId)), Document.class, COLLECTION);
        // Returns null when the tenant has no document or the document has no licenseKey.
        // getString throws ClassCastException if the field holds something other than a string.
        return doc == null ? null : doc.getString("licenseKey");
    }
}
