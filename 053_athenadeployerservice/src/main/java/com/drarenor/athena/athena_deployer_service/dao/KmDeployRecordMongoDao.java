/*
 * Reads and writes KmDeployRecord documents through the MongoTemplate bean qualified as
 * deployerMongoTemplate. Single-record lookups match on equality and use findOne, which yields one
 * match or null; list lookups use an $in match on status or deployer log id. insert and save are
 * both offered because they treat an existing id differently.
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

    @Autowired
    @Qualifier("deployerMongoTemplate")
    private MongoTemplate deployerMongoTemplate;

    /**
     * 根据kmDeployId和类型查询记录
     * @param kmDeployId kmDeployId
     * @param type 类型
     * @return 记录
     */
    public KmDeployRecord selectByKmDeployIdAndType(String kmDeployId, String type) {
        //构建查询条件
        Criteria criteria = Criteria.where("kmDeployId").is(kmDeployId).and("type").is(type);
        Query query = new Query(criteria);
        return deployerMongoTemplate.findOne(query, KmDeployRecord.class);
    }

    public void insert(KmDeployRecord kmDeployRecord) {
        // MongoTemplate.insert fails with a duplicate key error when a document with the same id
        // already exists.
        deployerMongoTemplate.insert(kmDeployRecord);
    }

    public void save(KmDeployRecord kmDeployRecord) {
        // save replaces the document with the same id, or inserts it when there is none, so it
        // suits updating a loaded record.
        deployerMongoTemplate.save(kmDeployRecord);
    }

    /**
     * 根据状态查询记录
     */
    public List<KmDeployRecord> selectByStatus(List<String> statusList) {
        //构建查询条件
        Criteria criteria = Criteria.where("status").in(statusList);
        // An empty statusList matches no documents and gives an empty list.
        Query query = new Query(criteria);
        return deployerMongoTemplate.find(query, KmDeployRecord.class);
    }

    public KmDeployRecord selectByApplicationAndDeployLogIdAndType(String application, String deployLogId, String type) {
        //构建查询条件
        Criteria criteria = Criteria.where("application").is(application).and("deployerLogId").is(deployLogId).and("type").is(type);
        // The parameter deployLogId is matched against the field deployerLogId, ANDed with
        // application and type.
        Query query = new Query(criteria);
        return deployerMongoTemplate.findOne(query, KmDeployRecord.class);
    }

    /**
     * 根据deployerLogIds查询km部署记录
     * @param deployNoList deployNo
     * @return KmDeployRecord KmDeployRecord
     */
    public List<KmDeployRecord> selectByDeployerLogIds(List<String> deployNoList) {
        // 构建查询条件
        Criteria criteria = Criteria.where("deployerLogId").in(deployNoList);
        // Unlike the single-record lookup, no type filter applies here, so every record for each
        // listed log id comes back.
        return deployerMongoTemplate.find(new Query(criteria), KmDeployRecord.class);
    }
}
