/*
 * Runs a function while holding a Redis key as a lock, using the Spring StringRedisTemplate bean.
 * lock sets the key to a random token only if the key is absent, with an expiry. It retries every
 * 100 ms until a capped wait has passed. It then runs the function and deletes the key through a
 * Lua script, but only if the key still holds that token.
 */
package com.galritor.agile.middleware.redis;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.meta.function.JaFunctionTR;
import com.galritor.agile.framework.core.util.algorithm.id.JaUUID;
import com.galritor.agile.middleware.redis.meta.JaRedisLockEntity;
import com.galritor.agile.spring.util.JaSpringBeanUtil;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;

/**
 * Distributed lock on the application's StringRedisTemplate.
 */
public class JaRedisLock {

    private JaRedisLock() {
    }

    /**
     * The compare and delete happen atomically in one script. A lock that expired and was taken by
     * someone else is therefore not removed. The script returns 1 when it deleted the key and 0
     * otherwise.
     */
    private static final DefaultRedisScript<Long> UnlockScript = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);

    /**
     * Waits for the lock up to the spin time, runs the function and releases the lock only if it
     * is still the holder.
     */
    @SneakyThrows
    public static <T> T lock(JaRedisLockEntity entity, JaFunctionTR<T> function) {
        StringRedisTemplate redisTemplate = JaSpringBeanUtil.getBean(StringRedisTemplate.class);
        if (null == redisTemplate) {
            throw new IllegalStateException("no StringRedisTemplate for lock " + entity.getLockKey());
        }
        // A fresh token per call is what lets the unlock script tell this holder apart from any
        // other.
        String value = JaUUID.UUID19();
        // The entity's wait is capped by ja.redis.lock.maxSpinTime, which defaults to 60000 ms.
        // Example: spinTime 10000 waits up to 10000 ms, while spinTime 90000 is cut to 60000.
        long spinTime = Math.min(entity.getSpinTime(), JaProperty.getLong("ja.redis.lock.maxSpinTime", 60 * 1000L));
        long deadline = System.currentTimeMillis() + spinTime;
        // setIfAbsent with an expiry sets the value and its time-to-live in one command. A null
        // reply counts as not acquired.
        while (!Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(entity.getLockKey(), value, entity.getExpireTime(), TimeUnit.MILLISECONDS))) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("lock " + entity.getLockKey() + " not got in " + spinTime + "ms");
            }
            TimeUnit.MILLISECONDS.sleep(100);
        }
        try {
            return function.apply();
        } finally {
            // Runs whether the function returns or throws. The script's result is ignored.
            redisTemplate.execute(UnlockScript, Collections.singletonList(entity.getLockKey()), value);
        }
    }
}
