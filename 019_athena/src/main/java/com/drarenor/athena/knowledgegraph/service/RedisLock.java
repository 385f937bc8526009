package com.drarenor.athena.knowledgegraph.service;

import cn.hutool.core.util.IdUtil;

import java.time.Duration;
import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.stereotype.Component;

/**
 * A Redis lock: the key holds the owner's token for at most expireMillis.
 */
@Component
public class RedisLock {

    private static final DefaultRedisScript<Long> UNLOCK = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);

    @Autowired
    private StringRedisTemplate redisTemplate;

    /** the owner token, or null when another owner holds the lock */
    public String tryLock(String key, long expireMillis) {
        // A fresh token per attempt lets unlock tell this owner from a later one.
        String token = IdUtil.fastSimpleUUID();
        // A null reply counts as not acquired.
        Boolean locked = redisTemplate.opsForValue().setIfAbsent(key, token, Duration.ofMillis(expireMillis));
        return Boolean.TRUE.equals(locked) ? token : null;
    }

    public void unlock(String key, String token) {
        // A null token, as returned by a failed tryLock, does nothing, so the tryLock result can
        // be passed straight in.
        if (token != null) {
            // Get and delete run as one script. A key that expired and was then taken by another
            // owner keeps that owner's token.
            redisTemplate.execute(UNLOCK, Collections.singletonList(key), token);
        }
    }
}
