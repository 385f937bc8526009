/*
 * Runs a caller's operation while holding a Redisson lock named by lockKey, so concurrent calls
 * that share a key run one at a time. execute waits up to waitTime for the lock and runs the
 * Supplier only once it holds the lock. The private unlock helper then releases the lock in the
 * finally block. A busy lock, a Redis error or an interrupt all reach the caller as
 * CustomException.
 */
package com.drarenor.athena.sccommon.service.atomic.impl;

import com.drarenor.athena.sccommon.exception.CustomException;
import com.drarenor.athena.sccommon.service.atomic.AtomicOperationService;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.redisson.client.RedisException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * AtomicOperationService接口实现类
 */
@Service
public class AtomicOperationServiceImpl implements AtomicOperationService {

    private final static Logger LOGGER = LoggerFactory.getLogger(AtomicOperationServiceImpl.class);

    @Autowired
    private RedissonClient redissonClient;

    /**
     * 执行原子操作，可能需要获取锁
     * @param operation   业务执行逻辑(函数式编程写法，可以传lambda表达式或方法引用)
     * @param lockKey    防止重复执行的分布式锁key
     * @param <T>        业务返回类型
     * @return           业务返回结果
     */
    @Override
    public <T> T execute(Supplier<T> operation, String lockKey, long waitTime, TimeUnit unit) {
        RLock lock = null;
        try {
            lock = this.redissonClient.getLock(lockKey);
            boolean isGetLock = lock.tryLock(waitTime, unit);
            if (!isGetLock) {
                lock = null; // 重置为空，避免finally中误释放锁
                throw new CustomException("已有请求正在执行，请稍后重试");
            }
            LOGGER.info("获取分布式锁成功，锁名称：[{}]", lockKey);
            T result = operation.get();
            return result;
        } catch (RedisException e) {
            LOGGER.error("获取锁异常，请查看！锁名称: " + lockKey, e);
            throw new CustomException("获取分布式锁异常，请联系管理员");
        } catch (InterruptedException e) {
            LOGGER.error("获取锁异常，请查看！锁名称: " + lockKey, e);
            // Restores the interrupt flag that tryLock cleared, so code further up the stack can
            // still see the interruption.
            Thread.currentThread().interrupt();
            throw new CustomException("获取分布式锁异常，请联系管理员");
        } finally {
            // lock is null when getLock threw or tryLock failed, so only a lock this call actually
            // acquired is released.
            if (lock != null) {
                // 不管业务执行是否出现异常，都必须允许unlock操作
                unlock(lock);
            }
        }
    }

    private void unlock(RLock lock) {
        try {
            lock.unlock();
            LOGGER.info("释放分布式锁成功，锁名称：[{}]", lock.getName());
        } catch (Exception e) {
            LOGGER.error("释放分布式锁异常，锁名称：[" + lock.getName() + "]", e);
            // Because this runs inside execute's finally block, a CustomException thrown here
            // replaces the operation's result or its exception.
            throw new CustomException("释放分布式锁异常，请联系管理员");
        }
    }

}
