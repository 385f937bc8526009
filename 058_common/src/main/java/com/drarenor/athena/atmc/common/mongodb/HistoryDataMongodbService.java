/*
 * Wraps one dedicated MongoTemplate for history data: it creates named collections with indexes,
 * inserts, saves, updates, queries and deletes documents, and adds or drops an index across every
 * collection. Creating a collection passes three guards: an in-memory list of names already seen,
 * an existence check in the database, and then a Redis-backed 30-second lock keyed per collection.
 * Call createCollectionLock before writing when indexes are wanted, because insert and save create
 * no indexes themselves.
 */
package com.drarenor.athena.atmc.common.mongodb;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.domain.backlog.BkItemDTO;
import com.mongodb.client.model.IndexModel;
import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tomcat.util.buf.StringUtils;
import org.bson.Document;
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

@Service
public class HistoryDataMongodbService {

    /**
     * The qualifier picks the history data template bean, and every operation in this class goes
     * through it.
     */
    @Autowired
    @Qualifier("atmcHistoryDataMongoTemplate")
    private MongoTemplate atmcHistoryDataMongoTemplate;

    /**
     * Used only to hand to DistributeLocker for the creation lock.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * Appended to a collection name to form its lock key; for example, collection "t1" locks on
     * "t1:createMongoCollection:lock".
     */
    private static final String LOCK_NAME_SUFFIX = ":createMongoCollection:lock";
    /**
     * 记录已建立的tbl
     */
    private List<String> existCollectionList = new ArrayList<>();

    /**
     * 创建集合加锁，带索引
     *
     * @param collectionName
    * @param indexMap
     */
    public void createCollectionLock(String collectionName, Map<String,Object> indexMap){
        // Fast path that skips the database round trip for names this instance has already seen or
        // created.
        if(existCollectionList.contains(collectionName)){
            return;
        }
        // A collection made elsewhere is recorded, so later calls return at the fast path.
        if(atmcHistoryDataMongoTemplate.collectionExists(collectionName)){
            existCollectionList.add(collectionName);
            return;
        }
        // The key is per collection, so creating different collections does not contend for one
        // lock.
        String tmpLockName = collectionName+LOCK_NAME_SUFFIX;
        DistributeLocker.tryLock30s(redisTemplate,tmpLockName, ()->{
            createCollectionAndIndex(collectionName,indexMap);
        });
    }

    /**
     * 创建集合加锁(IndexModel list)
     *
     * @param collectionName
    * @param indexList
     */
    public void createCollectionLock(String collectionName, List<IndexModel> indexList){
        // Same guards as the Map variant; only the way indexes are built differs.
        if(existCollectionList.contains(collectionName)){
            return;
        }
        if(atmcHistoryDataMongoTemplate.collectionExists(collectionName)){
            existCollectionList.add(collectionName);
            return;
        }
        String tmpLockName = collectionName+LOCK_NAME_SUFFIX;
        DistributeLocker.tryLock30s(redisTemplate,tmpLockName, ()->{
            createCollectionAndIndexMulti(collectionName,indexList);
        });
    }

    /**
     * 创建集合和索引
     *
     * @param collectionName
    * @param indexMap
     */
    private void createCollectionAndIndex(String collectionName, Map<String,Object> indexMap){
        // The name is recorded right after creation, so later calls on this instance take the fast
        // path.
        atmcHistoryDataMongoTemplate.createCollection(collectionName);
        existCollectionList.add(collectionName);
        // A null or empty map leaves the collection with no secondary index.
        if(indexMap != null && indexMap.size() > 0){
            // Joins the key names with underscores; keys tenantId and operateTime give
            // "tenantId_operateTime", in the map's iteration order.
            String indexName = StringUtils.join(indexMap.keySet(), '_');
            IndexOptions indexOptions = new IndexOptions();
            // Builds the index in the background.
            indexOptions.background(true);
            indexOptions.name(indexName);
            // Each map value becomes that key's index spec, such as 1 for ascending.
            atmcHistoryDataMongoTemplate.getCollection(collectionName).createIndex(new Document(indexMap), indexOptions);
        }
    }

    /**
     * 创建集合和多个索引
     *
     * @param collectionName
    * @param indexList
     */
    private void createCollectionAndIndexMulti(String collectionName,List<IndexModel> indexList){
        atmcHistoryDataMongoTemplate.createCollection(collectionName);
        existCollectionList.add(collectionName);
        // The list must not be null; each model's keys and options become one index.
        for(IndexModel indexModel : indexList){
            atmcHistoryDataMongoTemplate.getCollection(collectionName).createIndex(indexModel.getKeys(),indexModel.getOptions());
        }
    }

    /**
     * 插入文档
     *
     * @param dataList List<Map<String,Object>>
    * @param collectionName String
     */
    public void insert(List<Map<String,Object>> dataList,String collectionName){
        // Writes the whole list as a batch into the named collection.
        atmcHistoryDataMongoTemplate.insert(dataList,collectionName);
    }

    public void save(Map<String,Object> dataMap,String collectionName){
        // Save replaces the document whose _id matches, or inserts when there is no _id or no
        // match.
        atmcHistoryDataMongoTemplate.save(dataMap,collectionName);
    }

    /**
     * 修改文档
     *
     * @param query Query
    * @param update Update
     */
    public void updateFirst(String collectionName, Query query, Update update){
        // Changes only the first document that matches the query.
        atmcHistoryDataMongoTemplate.updateFirst(query,update,collectionName);
    }

    /**
     * 查詢文档
     *
     * @param query Query
    * @return List<Map>
     */
    public List<Map> query(String collectionName, Query query){
        // Returns matches as raw Maps, with no mapping to a class.
        return atmcHistoryDataMongoTemplate.find(query,Map.class,collectionName);
    }

    /**
     * 执行查询命令
     *
     * @param jsonCommand string 命令字符串
    * @return List<Map>
     */
    public List<Map> executeQueryCommand(String jsonCommand){
        Map document =  atmcHistoryDataMongoTemplate.executeCommand(jsonCommand);
        // Reads cursor.firstBatch, so only a cursor-returning command such as find or aggregate
        // works, and only its first batch comes back.
        Map cursor = (Map) document.get("cursor");
        List<Map> mapList = (List<Map>) cursor.get("firstBatch");
        return mapList;
    }

    /**
     * 执行查询命令(MAP 版)
     *
     * @param jsonCommand Map 命令
    * @return List<Map>
     */
    public List<Map> executeQueryCommand(Map jsonCommand){
        // Serializes the map to JSON and reuses the string variant.
        return executeQueryCommand(JsonUtils.objectToString(jsonCommand));
    }

    /**
     * 删除 mongodb 所有集合的某索引
     *
     * @param deleteIndex 索引名
     */
    public void deleteIdexFromCollections(String deleteIndex) {
        // Walks every collection in the history database.
        Set<String> collectionNameSet = atmcHistoryDataMongoTemplate.getCollectionNames();
        if(CollectionUtils.isEmpty(collectionNameSet)){
            return;
        }
        for(String collectionName : collectionNameSet) {
            // Collects index names first, so dropIndex is called only where the index exists.
            List<IndexInfo> indexList = atmcHistoryDataMongoTemplate.indexOps(collectionName).getIndexInfo();
            List<String> indexNameList = new ArrayList<>();
            if(!CollectionUtils.isEmpty(indexList)){
                for(IndexInfo indexInfo:indexList){
                    indexNameList.add(indexInfo.getName());
                }
            }
            if(indexNameList.contains(deleteIndex)){
                atmcHistoryDataMongoTemplate.indexOps(collectionName).dropIndex(deleteIndex);
            }
        }
    }

    /**
     * 为 mongodb 所有集合添加某索引(已存在则跳过)
     *
     * @param indexMap 索引Map
     */
    public void insertIndex(Map<String,Object> indexMap) {
        Set<String> collectionNameSet = atmcHistoryDataMongoTemplate.getCollectionNames();
        if(CollectionUtils.isEmpty(collectionNameSet)){
            return;
        }
        for(String collectionName : collectionNameSet) {
            // A null or empty map makes the loop do nothing for every collection.
            if(indexMap != null && indexMap.size() > 0){
                // Named the same way as in createCollectionAndIndex, so an index created there is
                // recognized here.
                String indexName = StringUtils.join(indexMap.keySet(), '_');
                IndexOptions indexOptions = new IndexOptions();
                indexOptions.background(true);
                indexOptions.name(indexName);

                List<IndexInfo> indexList = atmcHistoryDataMongoTemplate.indexOps(collectionName).getIndexInfo();
                List<String> indexNameList = new ArrayList<>();
                if(!CollectionUtils.isEmpty(indexList)){
                    for(IndexInfo indexInfo:indexList){
                        indexNameList.add(indexInfo.getName());
                    }
                }
                // The index is skipped when its name is already present; keys are not compared.
                if(CollectionUtils.isEmpty(indexNameList) || !indexNameList.contains(indexName)){
                    atmcHistoryDataMongoTemplate.getCollection(collectionName).createIndex(new Document(indexMap), indexOptions);
                }
            }
        }
    }

    public void updateMulti(String collectionName, Query query, Update update){
        // Applies the update to every matching document.
        atmcHistoryDataMongoTemplate.updateMulti(query, update, collectionName);
    }

    public void deleteData(BkItemDTO bkItemDTO) {
        // Matches on card id, tenant id and backlog content, limited to documents of type
        // "workitem".
        Query query = Query.query(Criteria.where("cardId")
                .is(bkItemDTO.getCardId())
                .and("tenantId")
                .is(bkItemDTO.getTenantId())
                .and("bkContent")
                .is(bkItemDTO.getBkContent())
                .and("type")
                .is("workitem"));
        // The tenant id is used as the collection name, so each tenant's items sit in a collection
        // named after it.
        atmcHistoryDataMongoTemplate.remove(query, bkItemDTO.getTenantId());
    }
}
