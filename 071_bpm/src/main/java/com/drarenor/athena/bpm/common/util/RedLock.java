/*
 * Distributed lock on a single Redis key, acquired with SET NX PX over the native Jedis connection
 * of the module RedisTemplate. Each instance carries a random UUID as its owner token. Release and
 * renewal run Lua scripts that act only while the stored value still equals that token, so one
 * holder cannot delete or extend another's lock. After a successful tryLock, a daemon thread
 * resets the expiry every two thirds of the lease until a renewal fails. Callers build an
 * instance, acquire with lock or tryLock, and release with unlock.
 */
package com.drarenor.athena.bpm.common.util;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.data.redis.core.RedisCallback;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.params.SetParams;

/**
 * 基于 Redis 的分布式锁，加锁成功后由后台线程自动续期
 */
public class RedLock {
    private final String lockKey;
    private final long expire;
    private final String value;
    private final RedisUtil redisUtil;

    // 释放锁成功的返回结果1
    private static final Long RELEASE_SUCCESS = 1L;
    // 延期结果1
    private static final Long POSTPONE_SUCCESS = 1L;
    // 锁成功的返回
    private static final String LOCK_SUCCESS = "OK";
    // 扩展字符 nx
    private static final String SET_IF_NOT_EXIST = "NX";
    // 扩展字符 px 毫秒
    private static final String SET_WITH_EXPIRE_TIME = "PX";
    // 释放锁脚本
    private static final String RELEASE_LOCK_SCRIPT = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";

    /**
     * Returns PEXPIRE's integer 1 on success, or the string '0' when the token no longer matches.
     */
    private static final String POSTPONE_LOCK_SCRIPT = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('PEXPIRE', KEYS[1], ARGV[2]) else return '0' end";


    private RedLock(String lockKey, long expire) {
        // Keys are namespaced, so build("order1") locks TaskEngine:LOCK:order1.
        this.lockKey = String.format("TaskEngine:LOCK:%s", lockKey);
        // expire is given in seconds and kept in milliseconds for PX and PEXPIRE; 3 becomes 3000.
        this.expire = expire * 1000;
        this.value = IdGenerator.nextRandomUUID();
        this.redisUtil = RedisUtil.getModuleRedisUtil();
    }

    public static RedLock build(String key, long expire){
        return new RedLock(key,expire);
    }

    public static RedLock build(String key){
        // Default lease of 3 seconds.
        return build(key, 3);
    }

    public boolean lock(){
        // Waits at most about 5 seconds.
        return this.lock(5);
    }

    /**
     * Retries tryLock every 200 ms; a timeout of 0 or less makes a single attempt. The limit is
     * checked before adding 200, so with timeout 1 attempts run at 0, 200 and so on up to 1200 ms,
     * seven in all, before giving up.
     */
    public boolean lock(long timeout){
        // 超时时间
        long waitMax = TimeUnit.SECONDS.toMillis(timeout);
        // 获取锁用的总时间
        long waitAlready = 0;
        boolean locked;
        do {
            locked = this.tryLock();
            if(!locked && timeout > 0){
                if(waitAlready > waitMax){
                    break;
                }
                waitAlready += 200;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait, and the method returns false.
                    LoggerUtils.infoTrace(this.getClass(), ExceptionUtils.getStackTrace(e));
                    break;
                }
            }
        }while (!locked);
        return locked;
    }


    public boolean tryLock(){
        // The raw Jedis call bypasses the template's serializers, so key and token are stored as
        // plain strings. The cast needs a Jedis-backed connection factory.
        Boolean locked = this.redisUtil.getRedisTemplate().execute((RedisCallback<Boolean>) (connection) -> {
            Jedis jedis = (Jedis) connection.getNativeConnection();
            // 尝试获取锁
            String result = jedis.set(this.lockKey, this.value, SetParams.setParams().nx().px(this.expire));
            // Jedis returns "OK" when the key was set and null when NX finds it already present.
            if(LOCK_SUCCESS.equals(result)){
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        });
        // 起个线程延期
        if(Boolean.TRUE.equals(locked)){
            // Each successful acquisition starts its own renewal thread; as a daemon, it does not
            // keep the JVM alive.
            Thread thread = new Thread(new LockPostpone(this.lockKey, this.value, this.expire, this));
            thread.setDaemon(Boolean.TRUE);
            thread.start();
        }
        return Boolean.TRUE.equals(locked);

    }

    // redis EVAL lua 续期，异常时记录错误日志
    public Boolean postpone(String key, String value, long expireTime){
        // True only when the script reply equals 1L; a token mismatch and any Redis exception both
        // yield false.
        Boolean exeResult;
        try {
            exeResult = this.redisUtil.getRedisTemplate().execute((RedisCallback<Boolean>) connection -> {
                Jedis jedis = (Jedis) connection.getNativeConnection();
                Object result = jedis.eval(POSTPONE_LOCK_SCRIPT, Lists.newArrayList(key), Lists.newArrayList(value, String.valueOf(expireTime)));
                if (POSTPONE_SUCCESS.equals(result)) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            });
        }catch (Exception e){
            LoggerUtils.errorTrace(this.getClass().getSimpleName(), ExceptionUtils.getStackTrace(e));
            exeResult = Boolean.FALSE;
        }
        return exeResult;
    }

    // 解锁
    public void unlock(){
        // Deletes the key only if it still holds this instance's token, and the script result is
        // ignored. Once the key is gone, the next renewal returns '0' and the renewal thread
        // stops.
        this.redisUtil.getRedisTemplate().execute((RedisCallback<Boolean>) (connection)->{
            //获取原生的连接
            Jedis jedis = (Jedis)connection.getNativeConnection();
            // 执行脚本
            Object result = jedis.eval(RELEASE_LOCK_SCRIPT, Collections.singletonList(lockKey), Collections.singletonList(this.value));
           if(RELEASE_SUCCESS.equals(result)){
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        });

    }

    public String getValue() {
        return value;
    }

    /**
     * Background renewer tied to one acquisition by one RedLock.
     */
    static class LockPostpone implements Runnable{
        private final String key;
        private final String value;
        private final long expireTime;
        private final RedLock redisLock;
        private boolean isRunning;

        public LockPostpone(String key, String value, long expireTime, RedLock redisLock) {
            this.key = key;
            this.value = value;
            this.expireTime = expireTime;
            isRunning = Boolean.TRUE;
            this.redisLock = redisLock;
        }

        @Override
        public void run() {
            // Renews at two thirds of the lease, for example every 2000 ms for the default 3000
            // ms, leaving a third as margin for the round trip.
            long waitTime = this.expireTime * 2 / 3;
            // 不停的延期吧
            while (isRunning){
                try {
                    Thread.sleep(waitTime);
                    if (Boolean.TRUE.equals(redisLock.postpone(this.key, this.value, this.expireTime))) {
                        LoggerUtils.infoTrace(this.getClass(), String.format("%s=%s[延时成功]", this.key, this.value));
                    }else {
                        this.stop();
                    }
                }catch (Exception e){
                    this.stop();
                    LoggerUtils.errorTrace(this.getClass().getSimpleName(), ExceptionUtils.getStackTrace(e));
                    // After an exception, including an interrupt during sleep, one final renewal
                    // is attempted before the thread exits; postpone catches its own errors.
                    redisLock.postpone(this.key, this.value,this.expireTime);
                    break;
                }
            }
        }

        private void stop(){
            this.isRunning = Boolean.FALSE;
        }
    }

}
