/*
 * Provides a Redis lock: tryLock30s picks a random token, acquires the key through tryLock with a
 * 30-second expiry, runs the action only on success and then releases through a compare-and-delete
 * script. tryLock makes one attempt plus up to four more 50 ms apart, about 200 ms of waiting in
 * all.
 */
package com.drarenor.athena.atdm.mongodb.util;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.RedisScript;
import org.springframework.data.redis.serializer.RedisSerializer;

public abstract class DistributeLocker{


    public static void tryLock30s(RedisTemplate redisTemplate, String lockName, DistributeLocker.Action action) {
        boolean isLocked = false;
        // A random value identifies this holder. tryLock30s releases the lock only while
        // it still holds this value, so another holder's lock is left in place.
        String lockVal = UUID.randomUUID().toString();
        try{

            isLocked = tryLock(redisTemplate,lockName,lockVal,30, TimeUnit.SECONDS);
        }catch (InterruptedException ex) {
            // Restores the interrupt flag; isLocked stays false, so the action is skipped.
            Thread.currentThread().interrupt();
        }
        if(isLocked) {
            try{
                // An exception from the action propagates after the finally block has released the
                // lock.
                action.action();
            }finally {
                safeReleaseLock(redisTemplate,lockName,lockVal);
            }
        }
    }



    private static final long TOTAL_SLEEP = 200 ;
    private static final long SLEEP_STEP = 50;

    public static boolean tryLock(RedisTemplate redisTemplate, String lockKey, String lockVal, long expireTime, TimeUnit timeUnit) throws InterruptedException{

        long totalSleep = 0;
        // Setting the value and expiry in one call means a holder that never releases still loses
        // the key after the timeout; a null reply counts as not acquired.
        Boolean isLocked = redisTemplate.opsForValue().setIfAbsent(lockKey, lockVal, expireTime, timeUnit);
        while((null == isLocked || !isLocked) && totalSleep < TOTAL_SLEEP){
            Thread.sleep(SLEEP_STEP);
            isLocked = redisTemplate.opsForValue().setIfAbsent(lockKey, lockVal, expireTime, timeUnit);
            totalSleep += SLEEP_STEP;

        }

        return BooleanUtils.isTrue(isLocked);
    }

    public static void safeReleaseLock(RedisTemplate redisTemplate,String lockKey,String lockVal){
        // 仅当锁的值与 lockVal 一致时才删除
        String script = "if ARGV[1]==redis.call('get', KEYS[1]) then redis.call('del', KEYS[1]) end return 'OK'";
        RedisScript<String> redisScript = RedisScript.of(script,String.class);
        // lockVal passes through the template's value serializer, the same one setIfAbsent used,
        // so the script compares matching bytes.
        redisTemplate.execute(redisScript, redisTemplate.getValueSerializer(), RedisSerializer.string(), Collections.singletonList(lockKey),lockVal);

    }


    public interface Action{
        void action();
    }

}
