package com.drarenor.athena.agiledataquery.config;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.stereotype.Component;

/**
 * Lock on a Redis key: taking it returns the holder's token, releasing needs that token.
 */
@Component
public class RedisLock {

    /**
     * The compare and the delete run as one script, so the key is removed only while it still
     * holds the caller's token. A separate get then del could remove a lock that someone else took
     * after this one expired. The script returns 1 when it deletes and 0 otherwise.
     */
    private static final DefaultRedisScript<Long> UNLOCK = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /** the token, or null when another holds the lock */
    public String tryLock(String key, long expireMillis) {
        // Each attempt gets a fresh random token, so unlocking with one holder's token never
        // releases another holder's lock on the same key.
        String token = UUID.randomUUID().toString();
        // The set-if-absent and the expiry happen in one call, so a lock whose holder never
        // unlocks still lapses after expireMillis.
        Boolean locked = stringRedisTemplate.opsForValue().setIfAbsent(key, token, expireMillis, TimeUnit.MILLISECONDS);
        // A null reply counts as not taken, the same as false.
        return Boolean.TRUE.equals(locked) ? token : null;
    }

    /**
     * A wrong or expired token leaves the key as it is. Nothing is returned, so the caller cannot
     * tell which case happened.
     */
    public void unlock(String key, String token) {
        stringRedisTemplate.execute(UNLOCK, Collections.singletonList(key), token);
    }
}
