/*
 * Moves cached share-code and report-condition entries from Redis into MongoDB collections, and
 * reports counts from both stores. transRedisToMongo scans Redis keys under a prefix chosen by
 * type, reads each value and its remaining TTL, wraps them in a Mongo entity and flushes them in
 * batches through addToMongodbBatchly. Every step feeds tallies into a CountUtil, which is
 * returned to the caller. check compares whole-collection Mongo counts with Redis key counts for
 * both prefixes, and queryFromMongo and count run equality filters on the temporary-data Mongo
 * template.
 */
package com.drarenor.athena.atmc.trans.dao;

import com.drarenor.athena.atmc.report.entity.BiConditionMongoEntity;
import com.drarenor.athena.atmc.share.entity.ShareCodeMongoEntity;
import com.drarenor.athena.atmc.util.CountUtil;
import com.mongodb.MongoBulkWriteException;
import com.mongodb.WriteError;
import com.mongodb.bulk.BulkWriteError;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class TranslateDataDaoImpl implements TranslateDataDao {
    private static final Logger log = LoggerFactory.getLogger(TranslateDataDaoImpl.class);
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired @Qualifier("atmcTempDataMongo")
    private MongoTemplate atmcTempDataMongo;

    /**
     * Reads the value and the TTL in seconds on the same connection and returns them as a
     * two-element array: the String value first, then the Long seconds. transRedisToMongo casts
     * the elements in that order.
     */
    public Object[] getValueAndExpire(String key){
        return stringRedisTemplate.execute((RedisCallback<Object[]>) connection -> {
            byte[] valueBytes = connection.get(key.getBytes());
            Long expireSeconds = connection.ttl(key.getBytes(), TimeUnit.SECONDS);
            return new Object[]{new String(valueBytes), expireSeconds};
        });
    }


    @Override
    public CountUtil transRedisToMongo(int countSize,int type){
        String redisPreffix = getRedisPreffix(type);
        String collectionName = getCollName(type);
        CountUtil countUtil=new CountUtil();
        countUtil.add("入mongo每批执行条数",countSize);
        // The whole scan runs inside one callback, so every batch is built while the connection is
        // held. Example: with countSize 500 and 1200 matching keys, two full batches of 500 are
        // flushed inside the loop and the remaining 200 are flushed afterwards, giving a batch
        // count of 3.
        stringRedisTemplate.execute((RedisCallback<Object>) connection -> {
            //迁移
            Set<Object> keysTmp =new HashSet<>();
            // The count in ScanOptions is only a per-call hint to Redis SCAN. The batch size is
            // enforced separately by the size check below.
            try (Cursor<byte[]> cursor = connection.scan(ScanOptions.scanOptions()
                    .match(redisPreffix+ "*")
                    .count(countSize)
                    .build())) {
                while (cursor.hasNext()) {
                    String redisShareCodeKey = new String(cursor.next(), StandardCharsets.UTF_8);
                    if(StringUtils.isEmpty(redisShareCodeKey)){
                        continue;
                    }
                    // Takes the text after the last colon as the code, so
                    // "atmc:athena:sharingCode:abc" gives "abc". A key with no colon gives
                    // lastIndexOf -1, so the whole key is used.
                    String code = redisShareCodeKey.substring(redisShareCodeKey.lastIndexOf(":")+1);
                    // 获取值和过期时间
                    Object[] result = getValueAndExpire(redisShareCodeKey);
                    String value = (String) result[0];
                    Long expireSeconds = (Long) result[1];

                    Date createTime = new Date();
                    // Both timestamps share one createTime, so expireTime lands exactly the TTL's
                    // seconds after it.
                    Date expireTime = DateUtils.addSeconds(createTime, Long.valueOf(TimeUnit.SECONDS.toSeconds(expireSeconds)).intValue());
                    Object obj=getObj(type, code, value, createTime, expireTime);
                    keysTmp.add(obj);
                    int size = keysTmp.size();
                    if(size>=countSize){
                        //每批插入
                        countUtil.combine(addToMongodbBatchly(keysTmp,collectionName));
                        countUtil.add("入mongodb执行批次数");
                        // A new set is started rather than clearing the old one. The flushed set
                        // was passed to addToMongodbBatchly and is not reused.
                        keysTmp =new HashSet<>();
                    }

                }
            }catch(Exception e){
                log.warn("transRedisToMongo异常[{}]",e.getMessage());
            }
            //收尾，插入剩余不足一批的数据
            int size = keysTmp.size();
            if(size>0){
                //每批插入
                countUtil.combine(addToMongodbBatchly(keysTmp,collectionName));
                countUtil.add("入mongodb执行批次数");
            }
            return keysTmp;
        });
        return countUtil;
    }

    /**
     * Type 1 builds a ShareCodeMongoEntity, and every other type builds a BiConditionMongoEntity.
     * This split matches getCollName and getRedisPreffix.
     */
    private Object getObj(int type, String code, String value, Date createTime, Date expireTime) {
        Object obj ;
        if(type==1){
            obj=ShareCodeMongoEntity.builder()
                    .shareCode(code)
                    .shareContent(value)
                    .createTime(createTime)
                    .expireTime(expireTime)
                    .build();
        }else{
            obj=BiConditionMongoEntity.builder()
                    .conditionCode(code)
                    .conditionBody(value)
                    .createTime(createTime)
                    .expireTime(expireTime)
                    .build();
        }
        return obj;
    }

    private String getCollName(int type) {
        return type ==1?"atmc_share_code":"atmc_bi_condition";
    }

    private String getRedisPreffix(int type) {
        // The format call with an empty argument yields "atmc:BI:CONDITION:", so the scan pattern
        // becomes "atmc:BI:CONDITION:*".
        return type==1?"atmc:athena:sharingCode:":String.format("atmc:BI:CONDITION:%s","");
    }

    @Override
    public List<Map> queryFromMongo(String coll, int pageNo, int pageSize, Map<String, Object> param){
        // Each map entry becomes an equality condition, and the conditions are ANDed together. An
        // empty map leaves the criteria empty, which matches every document.
        Criteria cater = new Criteria();
        param.forEach((key, value) -> {
            cater.and(key).is(value);
        });
        Query query = Query.query(cater);
        // pageNo is 1-based here: page 1 maps to Spring page 0. A pageNo below 1 gives a negative
        // page, which PageRequest rejects.
        Pageable pageable = PageRequest.of(pageNo-1, pageSize);
        query.with(pageable);
        List<Map> cachedShareCodeMongoObj = atmcTempDataMongo.find(query, Map.class,coll);
        return cachedShareCodeMongoObj;
    }

    @Override
    public Map check(Map<String, Object> queryparam){
        // The empty criteria counts every document in each collection.
        Criteria cater = new Criteria();
        Query query = Query.query(cater);

        Long mongoCountShar = atmcTempDataMongo.count(query, Map.class, "atmc_share_code");
        Long mongoCountBi = atmcTempDataMongo.count(query, Map.class, "atmc_bi_condition");

        int redisCountShar =scanRedisKeyCount("atmc:athena:sharingCode:");
        int redisCountBi =scanRedisKeyCount(String.format("atmc:BI:CONDITION:%s",""));

        Map<String,Object> res=new HashMap<>();

        res.put("分享码mongo总数",mongoCountShar);
        res.put("报表参数mongo总数",mongoCountBi);
        res.put("分享码redis总数",redisCountShar);
        res.put("报表参数reids总数",redisCountBi);

        return res;
    }

    private int scanRedisKeyCount(String preffix){
        // An AtomicInteger is used as a mutable counter that the lambda can update. The lambda
        // cannot assign to a local int.
        AtomicInteger countSize= new AtomicInteger();
        stringRedisTemplate.execute((RedisCallback<Object>) connection -> {
            try (Cursor<byte[]> cursor = connection.scan(ScanOptions.scanOptions()
                    .match(preffix+ "*")
                    .count(500L)
                    .build())) {
                while (cursor.hasNext()) {
                    String redisShareCodeKey = new String(cursor.next(), StandardCharsets.UTF_8);
                    if(StringUtils.isEmpty(redisShareCodeKey)){
                        continue;
                    }
                    countSize.getAndIncrement();
                }
            }catch(Exception e){
                log.warn("scanRedisKeyCount异常[{}]",e.getMessage());
            }
            return null;
        });
        return countSize.get();
    }

    @Override
    public int count(String collectionName,Map<String, Object> queryparam){
        Criteria cater = new Criteria();
        queryparam.forEach((key, value) -> {
            cater.and(key).is(value);
        });
        Query query = Query.query(cater);
        Long cachedShareCodeMongoObj = atmcTempDataMongo.count(query, Map.class,collectionName );
        return cachedShareCodeMongoObj.intValue();
    }

    @Override
    public  <T> CountUtil addToMongodbBatchly(Set<T> keysTmp,String collection){
        // UNORDERED mode lets Mongo try every insert even after one fails, so a duplicate does not
        // block the rest of the batch.
        BulkOperations bulkOperations = atmcTempDataMongo.bulkOps(BulkOperations.BulkMode.UNORDERED, collection);
        CountUtil countUtil=new CountUtil();
        try{
            keysTmp.forEach(bulkOperations::insert);
            // The attempted count is recorded before execute, so it is present even when the bulk
            // write throws.
            countUtil.add("入mongo执行条数",keysTmp.size());
            bulkOperations.execute();
            // Reaching this line means execute threw nothing, so the whole set is counted as
            // inserted.
            countUtil.add("入mongo成功条数",keysTmp.size());
        }catch (Exception e ){
            // Spring wraps the driver's bulk failure, so the MongoBulkWriteException is found as
            // the cause. That exception still carries the partial insert count and the
            // per-document errors.
            if(e.getCause() instanceof MongoBulkWriteException){
                MongoBulkWriteException bulkWriteException = (MongoBulkWriteException)e.getCause();
                int addedCount = bulkWriteException.getWriteResult().getInsertedCount();
                Map<Integer, List<BulkWriteError>> buldMap =
                        bulkWriteException.getWriteErrors().stream().collect(Collectors.groupingBy(WriteError::getCode));
                countUtil.add("入mongo成功条数",addedCount);
                Map<Integer, Integer> errorCountMap = buldMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, val -> val.getValue().size()));
                errorCountMap.entrySet().stream().forEach(errInfo->{
                    // 11000 is MongoDB's duplicate-key error code, so these are counted as
                    // primary-key conflicts. The code is appended to the label.
                    if(11000==errInfo.getKey()){
                        countUtil.add("入mongo主键冲突条数"+errInfo.getKey(),errInfo.getValue());
                    }else{
                        countUtil.add("mongo错误码"+errInfo.getKey(),errInfo.getValue());
                    }
                });
            }else{
                // Any other exception is recorded by passing its message to CountUtil.add.
                countUtil.add(e.getMessage());
            }
        }
        return countUtil;
    }
}
