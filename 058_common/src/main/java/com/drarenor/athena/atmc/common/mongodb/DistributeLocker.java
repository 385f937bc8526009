/*
 * Provides Redis-based mutual exclusion. tryLock sets a key with an expiry only if it is absent,
 * retrying briefly, and safeReleaseLock deletes the key only while it still holds the caller's
 * token. tryLock30s chains the two: it generates a random UUID token, runs the action only if the
 * lock was obtained, and releases the lock in a finally block, even when the action throws.
 */
package com.drarenor.athena.atmc.common.mongodb;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.RedisScript;
import org.springframework.data.redis.serializer.RedisSerializer;

public abstract class DistributeLocker {

    private static final Logger log = LoggerFactory.getLogger(DistributeLocker.class);

    /**
     * Retry budget: after the first attempt, up to 200 / 50 = 4 more attempts are made 50 ms
     * apart, so a contended lock is given up after about 200 ms.
     */
    private static final long TOTAL_SLEEP = 200;
    private static final long SLEEP_STEP = 50;

    public static void tryLock30s(RedisTemplate redisTemplate,String lockName, Action action){
        boolean isLocked = false;
        String lockVal = UUID.randomUUID().toString();
        try {
            isLocked = tryLock(redisTemplate,lockName,lockVal,30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            log.info("lockName：{},{}",lockName,e);
            Thread.currentThread().interrupt();
        }
        // When the lock is not obtained, or the wait is interrupted, the action is skipped without
        // any error reaching the caller; the interrupt flag is restored for code further up the
        // stack.
        if(isLocked){
            try{
                action.action();
            }finally {
                safeReleaseLock(redisTemplate, lockName, lockVal);
            }
        }
    }

    public static boolean tryLock(RedisTemplate redisTemplate, String lockKey, String lockVal,long expireTime, TimeUnit timeUnit) throws InterruptedException {
        // 如果这段时间内没有机会获得锁 这放弃获取锁
        long totalSleep = 0;
        Boolean isLocked = redisTemplate.opsForValue().setIfAbsent(lockKey, lockVal,expireTime, timeUnit);
        while ((null == isLocked || isLocked.equals(Boolean.FALSE)) && totalSleep < TOTAL_SLEEP){
            Thread.sleep(SLEEP_STEP);
            isLocked = redisTemplate.opsForValue().setIfAbsent(lockKey, lockVal,expireTime,timeUnit);
            totalSleep += SLEEP_STEP;
        }
        return BooleanUtils.isTrue(isLocked);
    }

    public static void safeReleaseLock(RedisTemplate redisTemplate, String lockKey, String lockVal){
        // The Lua script compares and deletes in one atomic Redis step, so a lock that expired and
        // was then taken by another holder with a different token is left in place.
        String script = "if ARGV[1]==redis.call('get', KEYS[1]) then redis.call('del', KEYS[1]) end return 'OK'";
        RedisScript<String> redisScript = RedisScript.of(script, String.class);
        redisTemplate.execute(redisScript, redisTemplate.getValueSerializer(), RedisSerializer.string(), Collections.singletonList(lockKey), lockVal);
    }

    public interface Action {
        void action();
    }


}
