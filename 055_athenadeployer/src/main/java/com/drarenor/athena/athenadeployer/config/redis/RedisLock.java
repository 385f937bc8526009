/*
 * A lock on a Redis key with an owner token. tryLock stores a random token with an expiry only if
 * the key is absent, and unlock deletes the key only while it still holds the caller's token.
 */
package com.drarenor.athena.athenadeployer.config.redis;

import cn.hutool.core.util.IdUtil;

import java.time.Duration;

import org.redisson.api.RBucket;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 基于 Redis 的分布式锁，加锁返回持有者令牌，解锁时校验令牌
 */
@Component
public class RedisLock {

    @Autowired
    private RedissonClient redissonClient;

    public String tryLock(String key, long expireMillis) {
        String token = IdUtil.fastSimpleUUID();
        RBucket<String> bucket = redissonClient.getBucket(key);
        // Returns null when the key is already held. The expiry releases the lock if unlock is
        // never called.
        return bucket.setIfAbsent(token, Duration.ofMillis(expireMillis)) ? token : null;
    }

    public void unlock(String key, String token) {
        RBucket<String> bucket = redissonClient.getBucket(key);
        // The delete happens only if, at the moment of the read, the stored value equals this
        // token. A caller whose lock expired and was taken by someone else therefore leaves the
        // new holder's key in place. A null token throws NullPointerException.
        if (token.equals(bucket.get())) {
            bucket.delete();
        }
    }
}
