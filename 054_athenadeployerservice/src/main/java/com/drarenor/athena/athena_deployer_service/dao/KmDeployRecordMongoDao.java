/*
 * Reads and writes KmDeployRecord documents through the MongoTemplate bean qualified as
 * deployerMongoTemplate. Records are looked up by deploy id and type, by application, deployer log
 * id and type, or by status or deployer log id matching any value in a given list. The
 * single-result lookups return null when nothing matches.
 */
package com.drarenor.athena.athena_deployer_service.dao;

import com.drarenor.athena.athena_deployer_service.domain.kmDeployer.KmDeployRecord;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class KmDeployRecordMongoDao {

    /**
     * The qualifier picks the deployer-specific template when more than one MongoTemplate bean is
     * defined.
     */
    @Autowired
    @Qualifier("deployerMongoTemplate")
    private MongoTemplate deployerMongoTemplate;

    /**
     * Both fields must match. If several records qualify, findOne returns only one of them.
     */
    public KmDeployRecord selectByKmDeployIdAndType(String kmDeployId, String type) {
        // 构造查询条件criteria 对象
        Criteria criteria = Criteria.where("kmDeployId").is(kmDeployId).and("type").is(type);
        Query query = new Query(criteria);
        return deployerMongoTemplate.findOne(query, KmDeployRecord.class);
    }

    /**
     * insert fails with a duplicate-key error when the id already exists, unlike save below.
     */
    public void insert(KmDeployRecord kmDeployRecord) {
        deployerMongoTemplate.insert(kmDeployRecord);
    }

    /**
     * save inserts when the id is absent and replaces the whole stored document when the id
     * matches.
     */
    public void save(KmDeployRecord kmDeployRecord) {
        deployerMongoTemplate.save(kmDeployRecord);
    }

    /**
     * An empty status list matches no records.
     */
    public List<KmDeployRecord> selectByStatus(List<String> status) {
        // 构造查询条件criteria 对象
        Criteria criteria = Criteria.where("status").in(status);
        Query query = new Query(criteria);
        return deployerMongoTemplate.find(query, KmDeployRecord.class);
    }

    public KmDeployRecord selectByApplicationAndDeployLogIdAndType(String application, String deployerLogId, String type) {
        // 构造查询条件criteria 对象
        Criteria criteria = Criteria.where("application").is(application).and("deployerLogId").is(deployerLogId).and("type").is(type);
        Query query = new Query(criteria);
        return deployerMongoTemplate.findOne(query, KmDeployRecord.class);
    }

    public List<KmDeployRecord> selectByDeployerLogIds(List<String> deployNoList) {
        // 构造查询条件criteria 对象
        Criteria criteria = Criteria.where("deployerLogId").in(deployNoList);
        return deployerMongoTemplate.find(new Query(criteria), KmDeployRecord.class);
    }
}
