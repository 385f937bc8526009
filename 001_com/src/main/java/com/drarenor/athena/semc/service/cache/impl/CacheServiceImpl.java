/*
 * Keeps string values and counters in Redis through Redisson, placing keys under semc: in every
 * method except cacheNoPrefix. The tenant and user overloads build key:tenant:user and pass it to
 * the plain-key method, which adds the prefix once. StringCodec stores and returns the values as
 * plain text.
 */
package com.drarenor.athena.semc.service.cache.impl;

import com.drarenor.athena.semc.service.cache.ICacheService;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.redisson.api.RBucket;
import org.redisson.api.RedissonClient;
import org.redisson.client.codec.StringCodec;
import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;

/**
 * Redis cache through Redisson; keys are stored under the semc: prefix.
 */
@Service
@RequiredArgsConstructor
public class CacheServiceImpl implements ICacheService {

    public static final Duration DEFAULT_DURATION = Duration.ofHours(2);

    private static final String PREFIX = "semc:";

    private final RedissonClient redissonClient;

    private RBucket<String> bucket(String fullKey) {
        return redissonClient.getBucket(fullKey, StringCodec.INSTANCE);
    }

    /**
     * For key "menu", tenant "t1" and user "u2" this gives "menu:t1:u2", which is kept in Redis as
     * "semc:menu:t1:u2".
     */
    private static String userKey(String key, String tenantID, String userCode) {
        return key + ":" + tenantID + ":" + userCode;
    }

    @Override
    public Long incr(String key) {
        // Redis INCR treats a missing key as 0, so the first call returns 1; the counter gets no
        // expiry here.
        return redissonClient.getAtomicLong(PREFIX + key).incrementAndGet();
    }

    @Override
    public boolean hasKey(String key) {
        return bucket(PREFIX + key).isExists();
    }

    @Override
    public boolean hasKey(String key, String tenantID, String userCode) {
        return hasKey(userKey(key, tenantID, userCode));
    }

    @Override
    public void delete(String key) {
        redissonClient.getKeys().delete(PREFIX + key);
    }

    @Override
    public void deleteByPrex(String key) {
        // The pattern is a prefix match: deleteByPrex("order") also removes semc:orders and
        // semc:order:1. batchDelete below builds the same pattern.
        redissonClient.getKeys().deleteByPattern(PREFIX + key + "*");
    }

    @Override
    public void cache(String key, String cacheObj) {
        // A plain SET also drops any expiry the key had, so the value stays until it is deleted.
        bucket(PREFIX + key).set(cacheObj);
    }

    @Override
    public void cache(String key, String cacheObj, Duration timeout) {
        bucket(PREFIX + key).set(cacheObj, timeout.toMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void cache(String key, String tenantID, String userCode, String cacheObj) {
        cache(userKey(key, tenantID, userCode), cacheObj);
    }

    @Override
    public void cache(String key, String tenantID, String userCode, String cacheObj, Duration timeout) {
        cache(userKey(key, tenantID, userCode), cacheObj, timeout);
    }

    @Override
    public Object get(String key) {
        return getValue(key);
    }

    @Override
    public String getValue(String key) {
        return bucket(PREFIX + key).get();
    }

    @Override
    public Object get(String key, String tenantID, String userCode) {
        return get(userKey(key, tenantID, userCode));
    }

    @Override
    public void batchDelete(String key) {
        redissonClient.getKeys().deleteByPattern(PREFIX + key + "*");
    }

    @Override
    public void cacheNoPrefix(String key, String cacheObj) {
        // The key is used as given, so the other methods here find it only if it already begins
        // with semc:.
        bucket(key).set(cacheObj);
    }
}
