/*
 * Redis lock built on set-if-absent with an expiry. tryLock stores a random token and returns it,
 * and unlock deletes the key only while it still holds that token. acquireLock repeats the same
 * step with a value the caller gives until a deadline passes, and releaseLock deletes the key
 * without any check.
 */
package com.drarenor.athena.ania.configuration;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Distributed lock on a Redis key: taking it returns the holder's token, releasing checks it.
 */
@Component
public class RedisLock {

    private final StringRedisTemplate stringRedisTemplate;

    public RedisLock(StringRedisTemplate stringRedisTemplate) {
        this.stringRedisTemplate = stringRedisTemplate;
    }

    /**
     * @return the token, or null when another holds the lock
     */
    public String tryLock(String key, long expireMillis) {
        String token = UUID.randomUUID().toString();
        return acquire(key, token, expireMillis) ? token : null;
    }

    public void unlock(String key, String token) {
        // A null token, or a key that now holds another value, is left untouched; this happens
        // when the lease has expired and someone else has locked the key.
        if (token != null && token.equals(stringRedisTemplate.opsForValue().get(key))) {
            stringRedisTemplate.delete(key);
        }
    }

    /**
     * Tries until waitMillis have passed.
     */
    public boolean acquireLock(String key, String value, long expireMillis, long waitMillis) {
        long end = System.currentTimeMillis() + waitMillis;
        // The do-while tries at least once, so a waitMillis of zero still makes one attempt; with
        // 100 ms pauses, a 1000 ms wait gives about ten tries.
        do {
            if (acquire(key, value, expireMillis)) {
                return true;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before giving up, so callers can still see it.
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public void releaseLock(String key) {
        stringRedisTemplate.delete(key);
    }

    private boolean acquire(String key, String value, long expireMillis) {
        // Only an explicit TRUE counts as acquired, because setIfAbsent may also return null.
        return Boolean.TRUE.equals(stringRedisTemplate.opsForValue().setIfAbsent(key, value, expireMillis, TimeUnit.MILLISECONDS));
    }
}
