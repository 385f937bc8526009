package com.drarenor.athena.semc.service.cache;

import com.drarenor.athena.appcore.util.SpringUtil;

import java.util.concurrent.TimeUnit;

import org.redisson.api.RLock;

/**
 * A lock on one key, taken without waiting and released by the same thread.
 */
public class RedisLock {

    private static final long LEASE_SECONDS = 300;

    private final RLock rLock;

    public RedisLock(String key) {
        this.rLock = SpringUtil.getBean(LockClient.class).getLock(key);
    }

    public boolean lock() throws InterruptedException {
        // A wait time of 0 returns false at once if the lock is held elsewhere. The 300 second
        // lease frees the lock even if unlock is never called.
        return rLock.tryLock(0, LEASE_SECONDS, TimeUnit.SECONDS);
    }

    public void unlock() {
        // Only the owning thread may release a Redisson lock, so a caller that failed to lock can
        // still call this in a finally block.
        if (rLock.isHeldByCurrentThread()) {
            rLock.unlock();
        }
    }
}
