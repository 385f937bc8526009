/*
 * Thin wrapper over Redisson for plain values, lists and hashes. The partitioned overloads join
 * partition and key as "partition:key", so a value set with a partition must be read and deleted
 * with the same pair or with that joined key.
 */
package com.drarenor.athena.athenadeployer.utils;

import com.drarenor.athena.athenadeployer.domain.deploy.DeployProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.redisson.api.RBucket;
import org.redisson.api.RList;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Redis 缓存操作
 */
@Component
public class RedisCache {

    @Autowired
    private RedissonClient redissonClient;

    public void set(String key, Object value) {
        redissonClient.getBucket(key).set(value);
    }

    public void set(String key, Object value, Long timeoutSeconds) {
        // Expiry is given in seconds.
        redissonClient.getBucket(key).set(value, timeoutSeconds, TimeUnit.SECONDS);
    }

    public void set(String partition, String key, DeployProcess value) {
        redissonClient.getBucket(partition + ":" + key).set(value);
    }

    public Object get(String key) {
        return redissonClient.getBucket(key).get();
    }

    public <T> T get(String partition, String key, Class<T> clazz) {
        RBucket<T> bucket = redissonClient.getBucket(partition + ":" + key);
        return bucket.get();
    }

    public void delete(String key) {
        redissonClient.getBucket(key).delete();
    }

    public void delete(String partition, String key) {
        redissonClient.getBucket(partition + ":" + key).delete();
    }

    public void rpush(String key, Object value, Long timeoutSeconds) {
        // Appends at the tail. A positive timeout resets the whole list's expiry on every push,
        // while null or a non-positive value leaves any existing expiry unchanged.
        RList<Object> list = redissonClient.getList(key);
        list.add(value);
        if (timeoutSeconds != null && timeoutSeconds > 0) {
            list.expire(java.time.Duration.ofSeconds(timeoutSeconds));
        }
    }

    public Object lpop(String key) {
        // Reads the same Redis list through the deque view, so it takes the oldest element pushed
        // by rpush; an empty list gives null.
        return redissonClient.getDeque(key).pollFirst();
    }

    public List<Object> getAllListElements(String key) {
        // A copy of the list as it was when read.
        return new ArrayList<>(redissonClient.getList(key).readAll());
    }

    public void deleteListElem(String key, long count, Object value) {
        RList<Object> list = redissonClient.getList(key);
        // Each remove takes the first matching element. A count of 2 removes at most two matches;
        // a count of 0 or below keeps removing until no match is left.
        for (long i = 0; count <= 0 || i < count; i++) {
            if (!list.remove(value)) {
                break;
            }
        }
    }

    public void putHash(String key, Object field, Object value) {
        redissonClient.getMap(key).put(field, value);
    }

    public Map<Object, Object> getHashEntries(String key) {
        return redissonClient.getMap(key).readAllMap();
    }
}
