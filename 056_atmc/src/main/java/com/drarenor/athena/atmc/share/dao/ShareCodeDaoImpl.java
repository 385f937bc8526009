/*
 * Stores shared content in a MongoDB collection under a random 15-character share code and reads
 * it back by that code. addShareCodeCache generates a code and inserts a document with creation
 * and expiry times computed from the given TTL. When the insert hits a duplicate key, it retries
 * with a fresh code. getShareCodeCache looks up a document by its code and returns its content, or
 * an empty string when none is found.
 */
package com.drarenor.athena.atmc.share.dao;

import com.drarenor.athena.atmc.share.entity.ShareCodeMongoEntity;
import com.drarenor.athena.atmc.util.RandomUtil;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class ShareCodeDaoImpl implements ShareCodeDao{
    private static final Logger log = LoggerFactory.getLogger(ShareCodeDaoImpl.class);

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    @Qualifier(value = "atmcTempDataMongo")
    private MongoTemplate atmcTempDataMongo;

    /**
     * Name of the collection used by both the insert and the lookup.
     */
    public static final String COLLECTIONNAME_SHARECODE = "atmc_share_code";

    @Override
    public String addShareCodeCache(String shareContent,long sharingCodeTtl,TimeUnit sharingCodeTtlTimeUnit) {
        ShareCodeMongoEntity newShare = null;
        int retryTimes = 3;
        boolean needRetry = true;
        // At most three attempts: the post-decrement tests 3, 2 and 1 before each try. Only
        // DuplicateKeyException is retried; any other exception leaves the method. When all three
        // attempts collide, newShare stays null.
        while (needRetry && (retryTimes-- > 0)) {
            try {
                newShare = this.createShareCodeCache(shareContent,sharingCodeTtl,sharingCodeTtlTimeUnit);
                needRetry = false;
            } catch (DuplicateKeyException dk) { //有可能会出现重复key
                log.warn("创建分享码主键冲突，重试[{}]",retryTimes);
            }
        }
        // An empty string signals that no code could be stored.
        return Objects.isNull(newShare)?"":newShare.getShareCode();
    }

    private ShareCodeMongoEntity createShareCodeCache(String shareContent,long sharingCodeTtl,TimeUnit sharingCodeTtlTimeUnit) {
        //生成15位随机字符串
        String sharingCode  = RandomUtil.genRandomStr(15);
        return this.insertShareCodeCache(sharingCode,shareContent,sharingCodeTtl,sharingCodeTtlTimeUnit);
    }

    private ShareCodeMongoEntity insertShareCodeCache(String sharingCode,String shareContent,long sharingCodeTtl,TimeUnit sharingCodeTtlTimeUnit) {
        Date createTime = new Date();
        // expireTime is createTime plus the TTL converted to whole seconds; for example, a TTL of
        // 2 in TimeUnit.HOURS gives a time 7200 seconds later. Sub-second TTLs truncate to zero.
        ShareCodeMongoEntity shareCodeMongoEntity = ShareCodeMongoEntity.builder()
                .shareCode(sharingCode)
                .shareContent(shareContent)
                .createTime(createTime)
                .expireTime(DateUtils.addSeconds(createTime, (int)sharingCodeTtlTimeUnit.toSeconds(sharingCodeTtl)))
                .build();
        return this.atmcTempDataMongo.insert(shareCodeMongoEntity, COLLECTIONNAME_SHARECODE);
    }

    @Override
    public String getShareCodeCache(String sharingCode) {
        // Starts as an empty string, so a missing code returns empty rather than null; the query
        // matches on shareCode alone and takes the first match.
        String cachedStr = "";
        Criteria cater = new Criteria();
        Query query = Query.query(cater);
        cater.and("shareCode").is(sharingCode);
        ShareCodeMongoEntity cachedShareCodeMongoObj = this.atmcTempDataMongo.findOne(query,ShareCodeMongoEntity.class,COLLECTIONNAME_SHARECODE);
        if (Objects.nonNull(cachedShareCodeMongoObj)) {
            cachedStr = cachedShareCodeMongoObj.getShareContent();
        }
        return cachedStr;
    }

}
