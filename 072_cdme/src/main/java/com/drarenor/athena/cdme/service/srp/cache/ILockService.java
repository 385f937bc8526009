package com.drarenor.athena.cdme.service.srp.cache;

import java.util.concurrent.locks.Lock;

import org.redisson.api.RLock;

/**
 * Hands out named locks; every lock returned must be given back through unlock.
 */
public interface ILockService {

    /**
     * 方法描述 获取锁
     *
     * @param lockName 锁名字
     * @return 锁
     */
    Lock lock(String lockName);

    /**
     * Returns the lock named by the second argument if it is already held, otherwise takes a new
     * lock.
     */
    RLock lock(String lockName, String lock);

    /**
     * 方法描述 释放锁
     *
     * @param lock lock
     */
    void unlock(Lock lock);
}
