/*
 * Stores, deletes and queries asset definition records in the assetDefinitionRecord collection
 * through deployerMongoTemplate. Records are filtered by application, env and assetId.
 */
package com.drarenor.athena.athenadeployer.dao.mongo;

import com.drarenor.athena.athenadeployer.domain.AssetDefinitionRecord;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import jakarta.annotation.Resource;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class AssetDefinitionRecordDao {

    private static final String COLLECTION = "assetDefinitionRecord";

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    public void insertAll(List<AssetDefinitionRecord> records) {
        // Inserts the whole list in one call. A record whose id already exists makes the insert
        // fail; it is not overwritten.
        mongoTemplate.insert(records, COLLECTION);
    }

    public void deleteByApplicationAndEnv(String application, String env) {
        // Removes every record of that application in that env, not just one.
        mongoTemplate.remove(new Query(Criteria.where("application").is(application).and("env").is(env)), COLLECTION);
    }

    public Collection<String> selectByAssetIdAndEnv(List<String> assetIds, String env) {
        Query query = new Query(Criteria.where("assetId").in(assetIds).and("env").is(env));
        // Returns, as a Set, the distinct asset ids among those asked for that already have a
        // record in env. For example, ids [a, b, c] with records for a and c in env give {a, c}.
        return mongoTemplate.find(query, AssetDefinitionRecord.class, COLLECTION).stream()
                .map(AssetDefinitionRecord::getAssetId).collect(Collectors.toSet());
    }
}
