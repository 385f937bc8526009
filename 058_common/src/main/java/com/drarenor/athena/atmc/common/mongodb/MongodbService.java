/*
 * Wraps the MongoTemplate qualified as atmcBkDatabaseMongoTemplate with helpers to create
 * collections and indexes, insert, update, query, run raw commands and delete. Creating a
 * collection is checked in three steps: an in-memory list of names known to exist, then a database
 * check, and only then a per-collection Redis lock from DistributeLocker, so only the lock holder
 * runs the creation. The index maintenance methods walk every collection the template reports and
 * drop or add an index by name.
 */
package com.drarenor.athena.atmc.common.mongodb;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.domain.backlog.BkItemDTO;
import com.mongodb.client.model.IndexModel;
import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tomcat.util.buf.StringUtils;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.index.IndexInfo;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Mongodb实用工具类
 *
 */
@Service
public class MongodbService {

    private static final Logger log = LoggerFactory.getLogger(MongodbService.class);

    @Autowired
    @Qualifier("atmcBkDatabaseMongoTemplate")
    private MongoTemplate atmcBkDatabaseMongoTemplate;

    @Autowired
    private RedisTemplate redisTemplate;

    private static final String LOCK_NAME_SUFFIX = ":createMongoCollection:lock";

    /**
     * 存在的mongo集合
     */
    private List<String> existCollectionList = new ArrayList<>();

    /**
     * 带锁的创建mongo表
     *
     * @param collection 表名
     * @param indeMap    索引字段Map
     */
    public void createCollectionLock(String collection, Map<String, Object> indeMap) {
        // Fast path: a name seen before skips both the database check and the lock. The list is
        // only ever appended to, so a collection dropped elsewhere stays cached as existing.
        if (existCollectionList.contains(collection)) {
            return;
        }
        // Collections found in the database are remembered, so later calls return at the fast
        // path.
        if (atmcBkDatabaseMongoTemplate.collectionExists(collection)) {
            existCollectionList.add(collection);
            return;
        }
        // The lock key is per collection, e.g. "bk_t1" gives
        // "atmc:bk_t1:createMongoCollection:lock", so different collections can be created in
        // parallel. If another holder keeps the lock past about 200 ms, this call returns without
        // creating anything.
        String tmpLockName = "atmc:" + collection + LOCK_NAME_SUFFIX;
        DistributeLocker.tryLock30s(redisTemplate,tmpLockName, () -> {
            createCollectionAndIndex(collection, indeMap);
        });
    }

    /**
     * 带锁的创建mongo表
     *
     * @param collection 表名
     * @param indexList 建立的索引对象
     */
    public void createCollectionLock(String collection, List<IndexModel> indexList) {
        // Same three-step check as the map overload; only the creation step differs.
        if (existCollectionList.contains(collection)) {
            return;
        }
        if (atmcBkDatabaseMongoTemplate.collectionExists(collection)) {
            existCollectionList.add(collection);
            return;
        }
        String tmpLockName = "atmc:" + collection + LOCK_NAME_SUFFIX;
        DistributeLocker.tryLock30s(redisTemplate,tmpLockName, () -> {
            createCollectionAndIndexMulti(collection, indexList);
        });
    }

    /**
     * 创建mongo表并且建索引
     *
     * @param collection
     * @param indeMap
     */
    private void createCollectionAndIndex(String collection, Map<String, Object> indeMap) {
        atmcBkDatabaseMongoTemplate.createCollection(collection);
        // The name is cached right after creation and before the index is built, so a failed index
        // build still leaves the collection marked as existing.
        existCollectionList.add(collection);
        if (indeMap != null && indeMap.size() > 0) {
            // The index name joins the key names with '_'; for example, {tenantId:1, cardId:1}
            // gives "tenantId_cardId". Both the name and the field order of the compound index
            // built from new Document(indeMap) follow the map's iteration order.
            String indexName = StringUtils.join(indeMap.keySet(), '_');
            IndexOptions indexOptions = new IndexOptions();
            // A null or empty map creates the collection with no index at all.
            indexOptions.background(true);
            indexOptions.name(indexName);
            atmcBkDatabaseMongoTemplate.getCollection(collection)
                    .createIndex((new Document(indeMap)), indexOptions);
        }
    }

    /**
     * 创建mongo表并且建索引
     *
     * @param collection
     * @param indexList
     */
    private void createCollectionAndIndexMulti(String collection, List<IndexModel> indexList) {
        atmcBkDatabaseMongoTemplate.createCollection(collection);
        existCollectionList.add(collection);
        // Each IndexModel is created with its own keys and options. An empty list creates no
        // index, and a null list throws NullPointerException after the collection is already
        // created and cached.
        for(IndexModel indexModel : indexList) {
            atmcBkDatabaseMongoTemplate.getCollection(collection)
                    .createIndex(indexModel.getKeys(), indexModel.getOptions());
        }
    }

    /**
     * 往mongo里面添加一类数据
     *
     * @param dataList   待插入的数据
     * @param collectionName 数据表名
     */
    public void insert(List<Map> dataList, String collectionName) {
        atmcBkDatabaseMongoTemplate.insert(dataList, collectionName);
    }

    /**
     * 往特定的 Mongo 集合批量插入数据
     *
     * @param batchToSave
     * @param collectionName
     */
    public <T> void insertBatch(Collection<? extends T> batchToSave, String collectionName) {
        atmcBkDatabaseMongoTemplate.insert(batchToSave, collectionName);
    }

    /**
     * 更新mongo里面的一类数据
     *
     * @param collectionName 数据表名
     * @param query             查询参数列表
     * @param update             更新字段列表
     */
    public void updateFirst(String collectionName, Query query, Update update) {
        // Only the first document matching the query is updated; see updateMulti for all matches.
        atmcBkDatabaseMongoTemplate.updateFirst(query, update,collectionName);
    }

    /**
     * 查询mongo里面的数据
     *
     * @param collectionName 数据表名
     * @param query       查询参数列表
     * @return
     */
    public List<Map> query(String collectionName, Query query) {
        // Documents come back as raw Maps, not mapped to an entity type.
        List<Map> subCardList = atmcBkDatabaseMongoTemplate.find(query, Map.class,collectionName);
        return subCardList;
    }

    public <T> List<T> find(Query query, Class<T> entityClass, String collectionName){
        return atmcBkDatabaseMongoTemplate.find(query,entityClass,collectionName);
    }

    /**
     * 根据执行语句查询Mongo数据库
     *
     * @param jsonCommand 执行语句
     * @return
     */
    public List<Map> executeQueryCommand(String jsonCommand){
        // Expects a command whose reply carries cursor.firstBatch, such as find or aggregate. Only
        // that first batch is returned, because no further batches are fetched, and a reply
        // without a cursor throws NullPointerException.
        Map document = atmcBkDatabaseMongoTemplate.executeCommand(jsonCommand);
        Map cursor= (Map) document.get("cursor");
        List<Map> mapList= (List<Map>) cursor.get("firstBatch");
        return mapList;
    }

    /**
     * 根据执行语句查询Mongo数据库
     *
     * @param jsonCommand 执行语句
     * @return
     */
    public List<Map> executeQueryCommand(Map jsonCommand){
        // Serializes the map to JSON with JsonUtils, then runs it through the string overload.
        return executeQueryCommand(JsonUtils.objectToString(jsonCommand));
    }

    /**
     * Drops the named index from every collection that has it and leaves the other collections
     * alone; the index names are listed first, so dropIndex is only called where the index exists.
     */
    public void deleteIdexFromCollections(String deleteIndex){
        Set<String> collectionNameSet = atmcBkDatabaseMongoTemplate.getCollectionNames();
        if (CollectionUtils.isEmpty(collectionNameSet)){
            return;
        }
        for (String collectionName : collectionNameSet){
            List<IndexInfo> indexList = atmcBkDatabaseMongoTemplate.indexOps(collectionName).getIndexInfo();
            List<String> indexNameList = new ArrayList<>();
            if(!CollectionUtils.isEmpty(indexList)){
                for(IndexInfo indexInfo : indexList){
                    indexNameList.add(indexInfo.getName());
                }
            }
            if(indexNameList.contains(deleteIndex)){
                atmcBkDatabaseMongoTemplate.indexOps(collectionName).dropIndex(deleteIndex);
            }
        }

    }

    /**
     * Creates the same index on every collection, named by joining the map keys with '_', and
     * skips collections that already have an index of that name; only the name is compared, not
     * the indexed keys.
     */
    public void insertIndex(Map<String, Object> index){
        Set<String> collectionNameSet = atmcBkDatabaseMongoTemplate.getCollectionNames();

        if (CollectionUtils.isEmpty(collectionNameSet)){
            return;
        }

        for (String collectionName : collectionNameSet){
            // The null or empty check sits inside the loop, so an empty map walks every collection
            // and changes nothing.
            if (index != null && index.size() > 0) {
                String indexName = StringUtils.join(index.keySet(), '_');
                IndexOptions indexOptions = new IndexOptions();
                indexOptions.background(true);
                indexOptions.name(indexName);
                List<IndexInfo> indexList = atmcBkDatabaseMongoTemplate.indexOps(collectionName).getIndexInfo();
                List<String> indexNameList = new ArrayList<>();
                if(!CollectionUtils.isEmpty(indexList)){
                    for(IndexInfo indexInfo : indexList){
                        indexNameList.add(indexInfo.getName());
                    }
                }
                if(!CollectionUtils.isEmpty(indexNameList) && indexNameList.contains(indexName)){
                    continue;
                }
                atmcBkDatabaseMongoTemplate.getCollection(collectionName)
                        .createIndex((new Document(index)), indexOptions);

            }
        }

    }
    /**
     * Applies the update to every matching document, unlike updateFirst.
     */
    public void updateMulti(String collectionName, Query query, Update update) {
        atmcBkDatabaseMongoTemplate.updateMulti(query, update,collectionName);
    }

    /**
     * Removes work-item entries matching the card id, tenant id and content; the removal runs
     * against a collection named after the tenant id, not a fixed collection.
     */
    public void deleteData(BkItemDTO bkItemDTO){
        Query query =Query.query(new Criteria("cardId").is(bkItemDTO.getCardId()).and("tenantId")
                .is(bkItemDTO.getTenantId()).and("bkContent").is(bkItemDTO.getBkContent()).and("type").is("workitem"));
        atmcBkDatabaseMongoTemplate.remove(query,bkItemDTO.getTenantId());
    }

    public void delete(Query query ,String tableName){
        atmcBkDatabaseMongoTemplate.remove(query,tableName);
    }



}
