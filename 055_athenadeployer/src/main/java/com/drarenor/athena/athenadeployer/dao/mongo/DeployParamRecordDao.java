/*
 * Manages deploy parameter records in the deployParamRecord collection through
 * deployerMongoTemplate. Each removal and lookup filters on application, env and a type string,
 * and one also filters on status. Records of different types for the same application and env are
 * therefore kept apart.
 */
package com.drarenor.athena.athenadeployer.dao.mongo;

import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamRecord;

import java.util.List;

import jakarta.annotation.Resource;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class DeployParamRecordDao {

    private static final String COLLECTION = "deployParamRecord";

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    public void insert(DeployParamRecord record) {
        // insert fails on an existing id, whereas save below replaces the document with that id or
        // inserts it.
        mongoTemplate.insert(record, COLLECTION);
    }

    public void save(DeployParamRecord record) {
        mongoTemplate.save(record, COLLECTION);
    }

    public void removeByApplicationAndEnvAndType(String application, String env, String type) {
        // Removes every record with that application, env and type, not only the first.
        mongoTemplate.remove(new Query(Criteria.where("application").is(application).and("env").is(env).and("type").is(type)), COLLECTION);
    }

    public void removeByApplicationAndEnvAndTypeList(String application, String env, List<String> types) {
        // Same as the removal above but for several types at once. An empty type list removes
        // nothing, because $in with no values matches no document.
        mongoTemplate.remove(new Query(Criteria.where("application").is(application).and("env").is(env).and("type").in(types)), COLLECTION);
    }

    public List<DeployParamRecord> selectByApplicationAndEnvAndType(String application, String env, String type) {
        // Returns all matches, unsorted.
        return mongoTemplate.find(new Query(Criteria.where("application").is(application).and("env").is(env).and("type").is(type)), DeployParamRecord.class, COLLECTION);
    }

    public List<DeployParamRecord> selectByApplicationAndEnvAndTypeAndStatus(String application, String env, String type, String status) {
        // Narrows the same three-field match to one status value.
        Query query = new Query(Criteria.where("application").is(application).and("env").is(env).and("type").is(type).and("status").is(status));
        return mongoTemplate.find(query, DeployParamRecord.class, COLLECTION);
    }

    public DeployParamRecord selectOneByApplicationAndEnvAndType(String application, String env, String type) {
        // Returns one record, or null when none matches. If several share application, env and
        // type, the query does not define which one is returned.
        return mongoTemplate.findOne(new Query(Criteria.where("application").is(application).and("env").is(env).and("type").is(type)), DeployParamRecord.class, COLLECTION);
    }
}
