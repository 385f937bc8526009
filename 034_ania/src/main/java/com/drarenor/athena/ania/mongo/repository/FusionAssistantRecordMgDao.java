/*
 * Data access for FusionAssistantEventRecord documents. It adds no queries of its own and only
 * binds the entity class for what CommonAsaMgDao provides.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.FusionAssistantEventRecord;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

@Component
public class FusionAssistantRecordMgDao extends CommonAsaMgDao<FusionAssistantEventRecord> {

    public FusionAssistantRecordMgDao(MongoTemplate template) {
        super(template);
        entityClass = FusionAssistantEventRecord.class;
    }
}
