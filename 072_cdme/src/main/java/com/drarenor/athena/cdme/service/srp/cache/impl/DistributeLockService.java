/*
 * Provides blocking distributed locks through a Redisson client and releases them with logging.
 * lock(String) puts "monitorengine:" in front of the name. If Redis fails, it hands back a
 * CustomLock that does nothing, so callers still get a Lock to pass to unlock. lock(String,
 * String) prefers an existing unprefixed lock when that lock is held. unlock accepts either kind
 * and logs which one was released.
 */
package com.drarenor.athena.cdme.service.srp.cache.impl;

import com.drarenor.athena.cdme.core.exception.BusinessException;
import com.drarenor.athena.cdme.service.srp.cache.ILockService;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.redisson.client.RedisException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("cdmeDistributeLockService")
public class DistributeLockService implements ILockService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DistributeLockService.class);
    @Autowired
    @Qualifier("cdmeRedissonClient")
    private RedissonClient redissonClient;

    @Override
    public Lock lock(String lockKey) {
        Lock lock;
        try {
            lockKey = "monitorengine:" + lockKey;
            lock = redissonClient.getLock(lockKey);
            // Blocks until the Redisson lock is acquired, with no timeout or lease argument.
            lock.lock();
            LOGGER.info("获取分布式锁成功，锁名称：[{}]", lockKey);
        } catch (RedisException e) {
            // After a Redis failure the caller proceeds with a CustomLock and holds no distributed
            // lock at all.
            LOGGER.error("获取锁异常，请查看！锁名称: " + lockKey, e);
            lock = new CustomLock();
            lock.lock();
            lock.unlock();
        }

        return lock;
    }

    @Override
    public RLock lock(String lockKey, String oldKey) {
        // The old name is used exactly as given, without the "monitorengine:" prefix that lockKey
        // gets below.
        RLock lock = redissonClient.getLock(oldKey);
        // When the old lock is held, it is acquired and returned, so the caller owns it.
        if(lock.isLocked()){
            // 老的锁加了，则使用
            lock.lock();
            LOGGER.info("获取分布式锁成功，锁名称：[{}]", oldKey);
            return lock;
        }else {
            // For example, lock("a", "b") with "b" not held locks "monitorengine:a".
            lockKey = "monitorengine:" + lockKey;
            lock = redissonClient.getLock(lockKey);
            lock.lock();
            LOGGER.info("获取分布式锁成功，锁名称：[{}]", lockKey);
            return lock;
        }
    }

    @Override
    public void unlock(Lock lock) {
        // Only RedisException is caught and logged; any other exception from unlock reaches the
        // caller.
        try {
            lock.unlock();
            if (lock instanceof RLock) {
                LOGGER.info("释放分布式锁成功，锁名称：[{}]", ((RLock) lock).getName());
            } else {
                LOGGER.info("释放自定义锁成功");
            }
        } catch (RedisException e) {
            if (lock instanceof RLock) {
                LOGGER.error("释放分布式锁异常，锁名称：[" + ((RLock) lock).getName() + "]", e);
            } else {
                LOGGER.error("释放分布式锁异常，请查看！", e);
            }
        }
    }

    /**
     * lock(String) returns this as a placeholder after a Redis error. lock and unlock only log,
     * while the tryLock variants and lockInterruptibly throw BusinessException. newCondition
     * returns null.
     */
    public static class CustomLock implements Lock {
        @Override
        public void lock() {
            // 此处无需做任何处理
            LOGGER.info("自定义lock操作，无实际意义！");
        }

        @Override
        public void lockInterruptibly() throws InterruptedException {
            throw new BusinessException("CustomLock中不支持lockInterruptibly操作！");
        }

        @Override
        public boolean tryLock() {
            throw new BusinessException("CustomLock中不支持tryLock操作！");
        }

        @Override
        public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
            throw new BusinessException("CustomLock中不支持tryLock()操作！");
        }


        @Override
        public void unlock() {
            // 此处无需做任何处理
            LOGGER.info("自定义unlock操作，无实际意义！");
        }

        @Override
        public Condition newCondition() {
            return null;
        }
    }
}
