/*
 * Stores maintenance operation records in the operationRecord collection of the system MongoDB and
 * deletes those past the retention window. recordInfo stamps each record with the creation time
 * that cleanOperationRecord later compares against. The record's tenant is filled from the request
 * context when the caller leaves it empty.
 */
package com.drarenor.athena.knowledgegraph.utils;

import com.drarenor.athena.domain.log.OperationRecord;
import com.drarenor.athena.kmservice.utils.ServiceUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

/**
 * Keeps a record of maintenance operations (cache cleaning, MQ messages) in the system database.
 */
@Component
public class OperationRecordUtil {

    /**
     * Insert and clean both use this collection name.
     */
    private static final String COLLECTION = "operationRecord";

    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate mongoTemplate;

    /**
     * Retention in days; 30 unless operationRecordKeepDays is configured.
     */
    @Value("${operationRecordKeepDays:30}")
    private int keepDays;

    public void recordInfo(OperationRecord record) {
        // Only a null tenant is filled; a tenant set by the caller is kept.
        if (record.getTenantId() == null) {
            record.setTenantId(ServiceUtils.getTenantIdSilent());
        }
        // Overwrites any time the caller set, so cleanup always measures from the time of insert.
        record.setCreateTime(new Date());
        mongoTemplate.insert(record, COLLECTION);
    }

    public void cleanOperationRecord() {
        // With the default 30 days, the cutoff is now minus 2,592,000,000 ms. Records created
        // strictly before it are removed.
        Date before = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(keepDays));
        mongoTemplate.remove(Query.query(Criteria.where("createTime").lt(before)), COLLECTION);
    }
}
