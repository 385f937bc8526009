/*
 * Reads and writes IamAuthInfoRecord documents in MongoDB through the MongoTemplate bean named
 * deployerMongoTemplate. The bean is injected by that name, so a different template in the context
 * is not picked up. Records are stored with insert or save and looked up by their application and
 * env pair.
 */
package com.drarenor.athena.athenadeployer.dao.mongo;

import com.drarenor.athena.athenadeployer.domain.IamAuthInfoRecord;

import jakarta.annotation.Resource;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class IamAuthInfoRecordDao {

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    /**
     * MongoTemplate.insert throws a duplicate-key error if a document with the same id already
     * exists.
     */
    public void insert(IamAuthInfoRecord record) {
        mongoTemplate.insert(record);
    }

    /**
     * Replaces the document that has the same id, or inserts it when there is none.
     */
    public void save(IamAuthInfoRecord record) {
        mongoTemplate.save(record);
    }

    /**
     * Returns null when nothing matches. If several documents share the pair, findOne returns only
     * one of them, and no sort is applied.
     */
    public IamAuthInfoRecord selectByApplicationAndEnv(String application, String env) {
        return mongoTemplate.findOne(new Query(Criteria.where("application").is(application).and("env").is(env)), IamAuthInfoRecord.class);
    }
}
