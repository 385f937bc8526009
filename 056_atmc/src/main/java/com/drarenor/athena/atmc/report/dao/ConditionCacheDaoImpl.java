/*
 * Keeps each query condition as one document in the Mongo collection atmc_bi_condition, keyed by a
 * random non-negative numeric conditionCode, with expireTime set to the write time plus the TTL.
 * Creation retries when the insert reports a duplicate key. A read that finds no body in Mongo
 * falls back to the Redis key atmc:BI:CONDITION:<code>, and only that read touches Redis.
 */
package com.drarenor.athena.atmc.report.dao;

import com.drarenor.athena.atmc.report.entity.BiConditionMongoEntity;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class ConditionCacheDaoImpl implements ConditionCacheDao {


    private static final Logger log = LoggerFactory.getLogger(ConditionCacheDaoImpl.class);

    /**
     * One static SecureRandom is shared by all calls; SecureRandom is thread-safe, so concurrent
     * creations can use it.
     */
    private static final SecureRandom CONDITION_CODE_RANDOM = new SecureRandom();

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    @Qualifier("atmcTempDataMongo")
    private MongoTemplate atmcTempDataMongo;

    /**
     * All four operations name this collection explicitly instead of relying on the entity's
     * default mapping.
     */
    public static final String COLLECTIONNAME_BI_CONDITION = "atmc_bi_condition";

    @Override
    public String addConditionCacheData(String cacheValue, long ttl, TimeUnit timeUnit) {
        BiConditionMongoEntity newConditionData = null;
        // Post-decrement allows at most three attempts: the counter is tested at 3, 2 and 1, and
        // the warning logs the remaining 2, 1 or 0.
        int retryTimes = 3;
        boolean needRetry = true;
        while (needRetry && retryTimes-- > 0 ) {
            try {
                newConditionData = createBiConditionCache(cacheValue, ttl, timeUnit);
                needRetry = false;
            }catch (DuplicateKeyException e) {
                log.warn("创建报表查询条件主键冲突，重试[{}]", retryTimes);
            }
        }
        // An empty string means all three attempts hit a duplicate key. Any other exception from
        // the insert is not caught and reaches the caller.
        return Objects.isNull(newConditionData) ? "" : newConditionData.getConditionCode();
    }

    private BiConditionMongoEntity createBiConditionCache(String content, long ttl, TimeUnit timeUnit) {
        // The mask clears the sign bit, so the code is a non-negative decimal of up to 19 digits.
        // For example, nextLong() = -5 becomes 9223372036854775803.
        String hashCode = String.valueOf(CONDITION_CODE_RANDOM.nextLong() & Long.MAX_VALUE);
        return insertBiConditionCache(hashCode, content, ttl, timeUnit);
    }

    /**
     * The caller's code becomes conditionCode; a DuplicateKeyException thrown by this insert
     * drives the retry loop in addConditionCacheData.
     */
    private BiConditionMongoEntity insertBiConditionCache(String hashCode, String content, long ttl, TimeUnit sharingCodeTtlTimeUnit) {

        Date createTime = new Date();
        // expireTime = createTime + ttl in seconds, e.g. ttl 7 with DAYS adds 604800 s. The (int)
        // cast keeps only the low 32 bits, so ttls over Integer.MAX_VALUE seconds wrap.
        BiConditionMongoEntity conditionMongoEntity = BiConditionMongoEntity.builder()
                .conditionCode(hashCode)
                .conditionBody(content)
                .createTime(createTime)
                .expireTime(org.apache.commons.lang.time.DateUtils.addSeconds(createTime, (int) sharingCodeTtlTimeUnit.toSeconds(ttl)))
                .build();
        return atmcTempDataMongo.insert(conditionMongoEntity, COLLECTIONNAME_BI_CONDITION);
    }


    @Override
    public String getConditionCacheData(String conditionCode) {

        String cachedStr = "";
        Criteria cater = new Criteria();
        cater.and("conditionCode").is(conditionCode);
        Query query = Query.query(cater);
        // findOne returns null when no document matches, leaving cachedStr as the empty string.
        BiConditionMongoEntity cachedConditionDataObj = atmcTempDataMongo.findOne(query, BiConditionMongoEntity.class, COLLECTIONNAME_BI_CONDITION);
        if (Objects.nonNull(cachedConditionDataObj)) {
            cachedStr = cachedConditionDataObj.getConditionBody();
        }

        //需要兼容代码，如果在mongo没有找到数据时需要再从redis中查找
        if(StringUtils.isEmpty(cachedStr)){
            log.warn("getConditionCacheData,mongo无数据，从redis找");
            String REDIS_CONDITION_CODE = "atmc:BI:CONDITION:%s";
            String redisConditionCodeKey = String.format(REDIS_CONDITION_CODE, conditionCode);
            cachedStr = stringRedisTemplate.opsForValue().get(redisConditionCodeKey);
        }

        return cachedStr;
    }

    @Override
    public Boolean removeConditionCacheData(String conditionCode) {
        Criteria cater = new Criteria();
        cater.and("conditionCode").is(conditionCode);
        Query query = Query.query(cater);
        DeleteResult res = atmcTempDataMongo.remove(query, COLLECTIONNAME_BI_CONDITION);
        // True only if at least one document was deleted; any Redis copy read by
        // getConditionCacheData stays in place.
        return res.getDeletedCount() > 0L;
    }

    @Override
    public Boolean updateExpireTime(String hashCode, long ttl, TimeUnit timeUnit){
        // "now" is used both as the base for the new expiry and as updateTime, computed the same
        // way as at insert.
        Date createTime = new Date();
        Query query = Query.query(Criteria.where("conditionCode").is(hashCode));
        Update update = new Update();
        update.set("expireTime", DateUtils.addSeconds(createTime, (int) timeUnit.toSeconds(ttl)));
        update.set("updateTime", createTime);
        // updateFirst touches at most one matching document. It returns false when no document has
        // this code, and an entry that exists only in Redis is never re-timed.
        UpdateResult result = atmcTempDataMongo.updateFirst(query, update, ConditionCacheDaoImpl.COLLECTIONNAME_BI_CONDITION);
        return result.getModifiedCount() > 0L;
    }
}
