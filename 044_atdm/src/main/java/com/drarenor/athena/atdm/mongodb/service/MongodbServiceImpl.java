/*
 * Wraps MongoTemplate calls for inserts, updates, finds, raw cursor commands and index upkeep
 * across every collection of a database. createCollectionLock checks the in-memory name set, then
 * the database, and only then takes a Redis lock through DistributeLocker.tryLock30s to create the
 * collection and its optional index; both the database check and the create record the name in
 * existCollectionList. An index is named by joining the keys of its map with underscores, and
 * insertIndex uses the same rule to skip collections that already hold an index of that name.
 */
package com.drarenor.athena.atdm.mongodb.service;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atdm.action.gateway.MongodbService;
import com.drarenor.athena.atdm.mongodb.util.DistributeLocker;
import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.tomcat.util.buf.StringUtils;
import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.index.IndexInfo;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Wraps MongoTemplate calls so that collections are created at most once. A per-instance set
 * remembers the names already confirmed, which saves repeated round trips to the database.
 */
@Service
public class MongodbServiceImpl implements MongodbService {

    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * Lock keys take the form atdm:<collection>:createMongoCollection:lock, so collection orders
     * locks atdm:orders:createMongoCollection:lock and different collections never contend for one
     * key.
     */
    private static final String LOCK_NAME_SUFFIX = ":createMongoCollection:lock";
    private static final String LOCK_NAME_PREFIX = "atdm:";

    /**
     * This is a concurrent set shared by every caller of this singleton service. It grows by one
     * entry for each distinct collection seen and is never pruned.
     */
    private Set<String> existCollectionList = ConcurrentHashMap.newKeySet();

    /**
     * If the Redis lock is not won within DistributeLocker's retry window, this returns without
     * creating anything and without an error, and the name stays out of the set so the next call
     * checks again.
     */
    @Override
    public void createCollectionLock(MongoTemplate mongoTemplate, String collectionName, Map<String, Object> indexMap){
        if (existCollectionList.contains(collectionName)) {
            return;
        }

        // The name is cached only when the database confirms the collection; a missing collection
        // is looked up again on every call until it is created.
        if (mongoTemplate.collectionExists(collectionName)) {
            existCollectionList.add(collectionName);
            return;
        }

        final String tmpLockName = LOCK_NAME_PREFIX + collectionName + LOCK_NAME_SUFFIX;

        DistributeLocker.tryLock30s(redisTemplate, tmpLockName, () -> {
            createCollectionAndIndex(mongoTemplate, collectionName, indexMap);
        });
    }

    private void createCollectionAndIndex(MongoTemplate mongoTemplate, String collectionName, Map<String, Object> indexMap) {

        // The name is added only after createCollection returns, so a failed create leaves it
        // uncached, while a failure in the index step below comes after the add.
        mongoTemplate.createCollection(collectionName);
        existCollectionList.add(collectionName);

        if (indexMap != null && indexMap.size() > 0) {
            // For keys a then b the name is a_b; both the name and the key order of the index
            // follow the map's iteration order, so an ordered map is needed for a predictable
            // compound index.
            String indexName = StringUtils.join(indexMap.keySet(),'_');
            IndexOptions indexOptions = new IndexOptions();
            indexOptions.background(true);
            indexOptions.name(indexName);
            mongoTemplate.getCollection(collectionName).createIndex(new Document(indexMap), indexOptions);
        }
    }

    @Override
    public void insert(MongoTemplate mongoTemplate,Map data, String collectionName){

        mongoTemplate.insert(data, collectionName);
    }

    @Override
    public void updateFirst(MongoTemplate mongoTemplate,String collectionName, Query query, Update update){
        mongoTemplate.updateFirst(query, update, collectionName);
    }

    @Override
    public List<Map> query(MongoTemplate mongoTemplate, String collectionName, Query query){

        return mongoTemplate.find(query,Map.class,collectionName);
    }

    /**
     * 执行查询命令，返回游标的 firstBatch
     */
    public List<Map> executeQueryCommand(MongoTemplate mongoTemplate, String jsonCommand) {
        // The command must be one whose reply holds a cursor, such as find or aggregate; only
        // firstBatch is returned and later batches are not fetched.
        Map document = mongoTemplate.executeCommand(jsonCommand);
        Map cursor = (Map)document.get("cursor");
        List<Map> mapList = (List<Map>)cursor.get("firstBatch");
        return mapList;
    }

    public List<Map> executeQueryCommand(MongoTemplate mongoTemplate, Map jsonCommand) {
        return executeQueryCommand(mongoTemplate,JsonUtils.objectToString(jsonCommand));
    }
    /**
     * 从所有集合中删除指定名称的索引
     */
    public void deleteIdexFromCollections(MongoTemplate mongoTemplate,String deleteIndex){
        // Costs one index listing per collection plus a drop where matched; collections without
        // the index are passed over.
        Set<String> collectionNameSet = mongoTemplate.getCollectionNames();
        if(CollectionUtils.isEmpty(collectionNameSet)) {
            return;
        }
        for(String collectionName:collectionNameSet){
            List<IndexInfo> indexList =  mongoTemplate.indexOps(collectionName).getIndexInfo();
            List<String> indexNameList = new ArrayList<>();
            if(!CollectionUtils.isEmpty(indexList)) {
                for(IndexInfo indexInfo:indexList) {
                    indexNameList.add(indexInfo.getName());
                }
            }
            if(indexNameList.contains(deleteIndex)) {
                mongoTemplate.indexOps(collectionName).dropIndex(deleteIndex);
            }
        }
    }
    /**
     * 为所有集合创建索引，已存在同名索引的集合跳过
     */
    public void insertIndex(MongoTemplate mongoTemplate, Map<String, Object> indexMap){
        Set<String> collectionNameSet = mongoTemplate.getCollectionNames();
        if(CollectionUtils.isEmpty(collectionNameSet)) {
            return;
        }
        for(String collectionName:collectionNameSet){
            // A null or empty map makes every pass skip, so nothing is created.
            if (indexMap != null && indexMap.size() > 0) {
                String indexName = StringUtils.join(indexMap.keySet(),'_');
                IndexOptions indexOptions = new IndexOptions();
                indexOptions.background(true);
                indexOptions.name(indexName);
                List<IndexInfo> indexList =  mongoTemplate.indexOps(collectionName).getIndexInfo();
                List<String> indexNameList = new ArrayList<>();
                if(!CollectionUtils.isEmpty(indexList)) {
                    for(IndexInfo indexInfo:indexList) {
                        indexNameList.add(indexInfo.getName());
                    }
                }
                // Matching is by name only: an existing index named a_b is kept even if its keys
                // differ from indexMap.
                if(!CollectionUtils.isEmpty(indexNameList) && indexNameList.contains(indexName)) {
                    continue;
                }
                mongoTemplate.getCollection(collectionName).createIndex(new Document(indexMap), indexOptions);
            }
        }
    }

    public void updateMulti(MongoTemplate mongoTemplate,String collectionName,Query query, Update update){
        // Unlike updateFirst, applies the update to every matching document.
        mongoTemplate.updateMulti(query,update,collectionName);
    }
}
